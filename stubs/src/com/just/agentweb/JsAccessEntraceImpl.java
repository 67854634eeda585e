// Stand-in for AgentWeb's JsAccessEntraceImpl: evaluates "method("p1","p2")" in the WebView on the UI thread.
package com.just.agentweb;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

public class JsAccessEntraceImpl implements JsAccessEntrace {

    private final WebView webView;

    private JsAccessEntraceImpl(WebView webView) {
        this.webView = webView;
    }

    public static JsAccessEntraceImpl getInstance(WebView webView) {
        return new JsAccessEntraceImpl(webView);
    }

    @Override
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            js.append(i > 0 ? "," : "").append(JSONObject.quote(params[i]));
        }
        String call = js.append(')').toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(call, null);
        } else {
            webView.post(() -> webView.evaluateJavascript(call, null));
        }
    }
}
