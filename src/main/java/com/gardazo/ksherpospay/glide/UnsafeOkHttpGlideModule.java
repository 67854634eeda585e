/*
 * Plugs OkHttp into Glide's network layer: when Glide calls registerComponents, the default loader
 * for URL-to-stream requests is replaced with one backed by a new OkHttpClient that uses its
 * default settings.
 */
package com.gardazo.ksherpospay.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 使用OkHttp加载Https图片
 */
public class UnsafeOkHttpGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient()));
    }
}
