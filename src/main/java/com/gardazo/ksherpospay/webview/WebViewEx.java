/*
 * A WebView that can tear itself down in one call, plus a WebViewClient base that keeps a
 * reference to that view for subclasses.
 */
package com.gardazo.ksherpospay.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    /**
     * Stops loading, detaches the view and destroys it; call before the host is destroyed.
     */
    public void clear() {
        stopLoading();
        // Removing the view from its parent before destroy keeps a destroyed view out of the
        // layout; a view without a ViewGroup parent skips this.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    public static class WebViewClientEx extends WebViewClient {
        protected WebViewEx mWebView;

        public WebViewClientEx(WebViewEx webView) {
            mWebView = webView;
        }
    }
}
