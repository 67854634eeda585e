/*
 * Wraps Glide's RequestBuilder so that every option, listener, thumbnail and load call returns
 * GlideRequest instead of the base type. A chain such as load(url).centerCrop().placeholder(id)
 * therefore keeps this subclass through each step. Each override forwards to the same method on
 * RequestBuilder and casts the result, and no state is added here. The two package-private
 * constructors are the only ways to create one: fresh from a Glide instance and RequestManager, or
 * built from another builder with a new transcode class.
 */
package com.gardazo.ksherpospay.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Easily integrate generated API into an {@link com.bumptech.glide.request.RequestOptions} through a {@link
 * com.bumptech.glide.RequestBuilder} created by a {@link com.bumptech.glide.RequestManager}.
 *
 * <p>This class allows you to integrate generated API into {@code RequestOptions} instances directly
 * with the class's implementation of the {@code RequestOptions} methods which it inherits. For example:
 * <pre>
 * {@code
 *     GlideApp.with(fragment)
 *       .load(url)
 *       .skipMemoryCache(true)
 *       .placeholder(R.drawable.placeholder)
 *       .into(view)
 * }
 * </pre>
 *
 * <p>Using the {@code GlideApp} generated class with the {@code RequestManager} created by the {@code
 * GlideModule} allows you to integrate generated API directly into {@code RequestOptions} instances
 * with extended methods that do not require input.
 * <pre>
 * {@code @GlideExtension}
 * public class MyExtension {
 *
 *     private MyExtension() {
 *
 *     }
 *
 *    {@code @GlideOption}
 *     public static RequestOptions sepia(RequestOptions options) {
 *         return options.filter(new Sepia());
 *     }
 * }
 * </pre>
 *
 * <pre>
 * {@code
 *     GlideApp.with(fragment)
 *       .load(url)
 *       .sepia()
 *       .skipMemoryCache(true)
 *       .placeholder(R.drawable.placeholder)
 *       .into(view)
 * }
 * </pre>
 *
 * @see com.bumptech.glide.RequestBuilder
 * @see com.bumptech.glide.request.RequestOptions
 */
@SuppressWarnings("unchecked")
// Public API.
@SuppressLint("CheckResult")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {
    /**
     * Builds from another builder while switching the result type; getDownloadOnlyRequest uses
     * this to make a builder that yields a File.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Creates a fresh builder tied to the given Glide instance, RequestManager and context, with
     * no model set until a load call.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // apply is called on the new File builder, not on this one. Because apply is overridden
        // below to return GlideRequest, the result needs no further cast.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Like every override in this class, this forwards its argument unchanged and casts the
        // base result back to GlideRequest, so the fluent chain keeps this type. The unchecked
        // cast is covered by the class-level suppression.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // The boolean flag is passed straight through; both true and false return the builder for
        // chaining.
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, the request is limited to cached results; this override adds no check of its
        // own.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // The strategy is annotated non-null, and no null check is added here beyond what the base
        // class does.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // The Drawable and resource-id overloads of placeholder, fallback and error each forward
        // separately. The Drawable forms accept null, as their annotations show.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Same pattern as placeholder: each overload maps to its own base method with the same
        // argument.
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        // Error image given as a Drawable; the overload taking another request builder appears
        // further down.
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // The theme may be null, per its annotation, and is forwarded as given.
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // The target size is passed unchanged. The single-value overload below asks for a square,
        // so override(200) requests 200 by 200.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The Key is forwarded as is; the caller supplies one that distinguishes this request's
        // content.
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // The generic Y ties the value's type to the option's type at compile time, so an
        // Option<Boolean> only accepts a Boolean.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> decodeClass) {
        return (GlideRequest<TranscodeType>) super.decode(decodeClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        // The quality value is forwarded without any range check in this class.
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        // @IntRange(from = 0) marks negative frame times as invalid for lint only; nothing here
        // enforces it at runtime.
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> timeout(int timeout) {
        // The timeout integer is forwarded unchanged, with no validation added here.
        return (GlideRequest<TranscodeType>) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // Each optional transform and its required counterpart, such as optionalCenterCrop and
        // centerCrop, differ only in which base method they call; this class forwards each as is.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        // The same forwarding applies to the crop variants, so their behaviour comes entirely from
        // RequestBuilder.
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        // In this varargs form, the generic-array warning is covered by the class-level unchecked
        // suppression.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        // Marked deprecated, with the deprecation warning suppressed, and forwarded to
        // super.transforms with the same array.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalTransform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // The resourceClass-specific forms bind the Transformation type to Y, so the
        // transformation must match the given resource class.
        return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> transform(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        // Forwards like the option methods above and returns this type for further chained calls.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }



    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Unlike the option methods above, apply carries no @CheckResult, so calling it without
        // using the result draws no lint warning.
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The transition options must accept a supertype of TranscodeType, so a transition written
        // for a broader type can be reused here.
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // listener sets the request listener, while addListener below appends another one; both
        // accept the same listener type and forward unchanged.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // Takes a whole builder to run on failure, unlike the Drawable and resource-id error
        // overloads earlier.
        return (GlideRequest<TranscodeType>) super.error(errorBuilder);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @SafeVarargs
    @NonNull
    @Override
    public final GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        // @SafeVarargs is only allowed here because the method is final, and it spares callers the
        // generic varargs warning when passing several thumbnail builders.
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // The size is a fraction of the full request; for example, 0.25f asks for a thumbnail a
        // quarter of the target size.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // This Object form accepts any model, while the typed overloads below let each common
        // model type resolve to its own base method.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The Integer is annotated as either a raw or a drawable resource id and may be null.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Deprecated like its base method, yet still forwarded unchanged.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Raw bytes are handed to the base class as the model without any copying or checks here.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Lets a configured builder be cloned and then varied, with the clone still typed as
        // GlideRequest for further chained calls.
        return (GlideRequest<TranscodeType>) super.clone();
    }

}
