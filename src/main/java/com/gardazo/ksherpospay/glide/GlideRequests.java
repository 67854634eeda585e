/*
 * Makes every request builder this manager hands out a GlideRequest, so callers can chain the
 * project's typed request methods without casting. Each override calls the parent method and casts
 * the result. In Glide, the parent's typed builders such as asBitmap, asDrawable and load all go
 * through as(), and as() here builds a GlideRequest, so those casts hold. Default options are
 * stored as GlideOptions, because setRequestOptions wraps any plain RequestOptions before storing
 * it.
 */
package com.gardazo.ksherpospay.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every typed builder ends here, with this manager's Glide instance and context, which is
        // what makes the casts in the other overrides valid.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        // Merges the given options into the current defaults; setDefaultRequestOptions below
        // replaces them instead.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public synchronized GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // The listener is attached to every request this manager starts afterwards.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(Drawable arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(String arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(Uri arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(File arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(Integer arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(byte[] arg) {
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<Drawable> load(Object arg) {
        // Generic fallback for models that have no typed overload; loading still goes through
        // asDrawable, so the result is a Drawable request.
        return (GlideRequest) super.load(arg);
    }

    @Override
    public GlideRequest<File> downloadOnly() {
        // File-returning requests fetch the source into Glide's cache rather than decoding an
        // image.
        return (GlideRequest) super.downloadOnly();
    }

    @Override
    public GlideRequest<File> download(Object arg) {
        return (GlideRequest) super.download(arg);
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Options that are already GlideOptions are stored as given. Anything else is copied into
        // a fresh GlideOptions, so the stored defaults always have that type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
