/*
 * Loads images into views with Glide and saves them to disk. showNoCache first shows a copy saved
 * earlier under a name hashed from the URL, or a default asset, then downloads the image again and
 * overwrites that copy. saveToGallery checks the storage permission, loads a URL or a base64 data
 * URL as a bitmap, writes it as a JPEG under the public Pictures folder and has the media scanner
 * index it before it reports through Callback. The one shared instance comes from a lazily
 * initialised holder class.
 */
package com.gardazo.ksherpospay.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class GlideUtil {
    public static GlideUtil getInstance() {
        return Holder.instance;
    }

    private static final String TAG = "GlideUtil";

    public void show(Context context, ImageView imageView, String url, int defaultImgId) {
        // A null view or empty URL is ignored silently; the placeholder resource shows until the
        // load completes.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        Glide.with(context).load(url).fitCenter()
                .placeholder(defaultImgId)
                .into(imageView);
    }

    /**
     * Load image not use cache
     */
    public void showNoCache(Context context, final ImageView imageView,
                            final String url,
                            final String defaultImg) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        // The saved copy is keyed by the URL without the timestamp added below, so the file
        // written after a download is found by the next call with the same URL.
        Bitmap bitmap = getBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Glide.with(context).load("file:///android_asset/" + defaultImg).fitCenter()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        }

        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
                // save local file
                BitmapDrawable bmp = (BitmapDrawable)resource;
                saveBitmap(bmp.getBitmap(), url);
            }
        };

        // Appending a timestamp parameter makes each request a distinct URL, and memory and disk
        // caching are also off, forcing a fresh download.
        Glide.with(context).load(url + (url.contains("?") ? "&" : "?") + Util.timeStamp()).fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE) // disable cache, download from internet every time
                .into(simpleTarget); // set image
    }

    private boolean saveBitmap(Bitmap bitmap, String url) {
        // An existing file of the same name is replaced, since FileOutputStream truncates by
        // default.
        File file = new File(getImageDir(), getFilename(url));

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // The stream is closed however the write ends; a failed write returns false.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                outputStream.flush();
                Logger.d(TAG, "saveBitmap ok -> " + url);
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private String getFilename(String url) {
        String md5 = MD5Utils.getMD5(url);
        // Keeps characters 8 to 23 of the hash, 16 in all, so the hash string must be at least 24
        // long; equal URLs map to the same name.
        return md5.substring(8, 24);
    }

    private Bitmap getBitmap(String url) {
        File file = new File(getImageDir(), getFilename(url));

        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    private File getImageDir() {
        File dir = new File(Application.getInstance().getFilesDir(), "images");
        if (!dir.exists()) {
            // If the folder cannot be created, getBitmap finds nothing and the open in saveBitmap
            // fails and is logged.
            dir.mkdirs();
        }
        return dir;
    }

    public void saveToGallery(Context ctx, String cropUrl, final Callback callback) {
        if (!EasyPermissions.hasPermissions(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The cast requires ctx to be an Activity; the callback hears false at once, so the
            // caller must call again after the user grants the permission.
            EasyPermissions.requestPermissions((Activity) ctx, "", 1000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (callback != null) {
                callback.onSaveResult(false, null);
            }
        } else {
            final String url;
            byte[] imgBytes = null;
            if (isBase64Img(cropUrl)) {
                // The second comma-separated part is taken as the base64 payload; with no comma
                // imgBytes stays null and the string is loaded as a URL.
                String[] dataUrls = cropUrl.split(",");
                if (dataUrls.length > 1) {
                    imgBytes = Base64.decode(dataUrls[1], Base64.DEFAULT);
                }
            }

            // A plain URL gets the current milliseconds appended, so a.png becomes a.png?<millis>
            // and Glide does not reuse a cached copy; a URL that already has a query is used as
            // given.
            if (imgBytes == null && !cropUrl.contains("?")) {
                url = cropUrl + "?" + System.currentTimeMillis();
            } else {
                url = cropUrl;
            }

            Logger.d(TAG, "saveToGallery -> " + url);

            Glide.with(ctx).asBitmap().load(imgBytes == null ? url : imgBytes).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The name is hashed from cropUrl, not the timestamped url, so saving the same
                    // source twice overwrites one file.
                    String path = saveImage(resource, cropUrl);
                    boolean ok = !TextUtils.isEmpty(path);
                    if (ok) {
                        updateGallery(ctx, path);
                    }
                    if (callback != null) {
                        callback.onSaveResult(ok, path);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (callback != null) {
                        // A load failure and a missing permission report the same false and null.
                        callback.onSaveResult(false, null);
                    }
                }
            });
        }
    }

    /**
     * Returns the target path once the JPEG is written, or null when the directory or the write
     * fails.
     */
    private String saveImage(Bitmap bmp, String url) {
        // create file name
        String filename = "IMG_" + getFilename(url) + ".jpg";
        String imgPath = null;
        // create dir
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/KsherBossPro");
        boolean mkdirSuccess = true;
        if (!dir.exists()) {
            mkdirSuccess = dir.mkdirs();
        }

        if (mkdirSuccess) {
            File file = new File(dir, filename);
            imgPath = file.getAbsolutePath();
            try (OutputStream outputStream = new FileOutputStream(file)) {
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    imgPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgPath = null;
            }
        }
        return imgPath;
    }

    private void updateGallery(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        ctx.sendBroadcast(scanIntent);
    }

    private boolean isBase64Img(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)
                && (imgUrl.startsWith("data:image/png;base64,")
                || imgUrl.startsWith("data:image/*;base64,")
                || imgUrl.startsWith("data:image/jpg;base64,"))
        ) {
            return true;
        }
        return false;
    }

    private static class Holder {
        private static GlideUtil instance = new GlideUtil();
    }

    /**
     * Receives true and the saved path on success, otherwise false and null; in the permission
     * case it is called before saveToGallery returns.
     */
    public interface Callback {
        void onSaveResult(boolean ok, String path);
    }
}
