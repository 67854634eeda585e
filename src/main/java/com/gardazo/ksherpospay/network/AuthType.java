/*
 * Maps an authorization operation type string to one of three constants, and each constant back to
 * its lowercase key or an English display label.
 */
package com.gardazo.ksherpospay.network;

import android.text.TextUtils;

public enum AuthType {
    AUTH("auth"),
    CAPTURE("capture"),
    RELEASE("release");

    private String name;

    AuthType(String name) {
        this.name = name;
    }

    /**
     * Matches by substring on the lowercased input, testing release before capture. For example,
     * "PreAuthCapture" contains "capture" and yields CAPTURE. Null, empty or unmatched text falls
     * back to AUTH.
     */
    public static AuthType from(String type) {
        if (!TextUtils.isEmpty(type)) {
            String t = type.toLowerCase();
            if (t.contains(RELEASE.toString())) {
                return RELEASE;
            } else if (t.contains(CAPTURE.toString())) {
                return CAPTURE;
            }
        }
        return AUTH;
    }

    @Override
    public String toString() {
        return name;
    }

    public String toDisplayString() {
        if (AUTH.toString().equals(name)){
            return "PreAuth";
        }else if (CAPTURE.toString().equals(name)){
            return "Capture";
        }else if (RELEASE.toString().equals(name)){
            return "Release";
        }
        return "";
    }
}
