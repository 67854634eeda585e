package com.gardazo.ksherpospay.webview.data;

/**
 * Page request {"title": chooser title, "content": text, image URL or base64 image}.
 */
public class ShareReq {
    private String title;
    /**
     * May be text, an image URL or base64 image data.
     */
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
