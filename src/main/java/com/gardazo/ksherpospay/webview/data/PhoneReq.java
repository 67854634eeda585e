package com.gardazo.ksherpospay.webview.data;

/**
 * Page request {"phone": number to dial}.
 */
public class PhoneReq {
    /**
     * Null unless the parser sets it from the page's JSON.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }
}
