package com.gardazo.ksherpospay.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores; in generated code it also carries the app's option
 * extensions, of which this app has none.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
