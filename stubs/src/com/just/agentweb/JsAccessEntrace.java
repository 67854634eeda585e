// Stand-in for AgentWeb's JsAccessEntrace: calls a function of the page's JavaScript.
package com.just.agentweb;

public interface JsAccessEntrace {

    void quickCallJs(String method, String... params);
}
