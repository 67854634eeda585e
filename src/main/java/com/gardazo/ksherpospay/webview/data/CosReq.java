package com.gardazo.ksherpospay.webview.data;

import java.util.Map;

/**
 * Page request {"config": {...upload settings}}, handed to COSHelper.init.
 */
public class CosReq {
    /**
     * Null unless the parser sets it from the page's JSON.
     */
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config;
    }
}
