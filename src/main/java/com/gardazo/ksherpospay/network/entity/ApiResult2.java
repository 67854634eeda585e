/*
 * Holds a server reply made of code, msg and data, parsed from JSON text at construction. code
 * stays -1 when the text is invalid or lacks a code key, which makes isSuccess() false.
 */
package com.gardazo.ksherpospay.network.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult2 {

    public static final int C_SUCCESS = 0;

    public int code = -1;
    public String msg;
    public JSONObject data;

    public boolean isSuccess() {
        return code == C_SUCCESS;
    }

    public ApiResult2(String content) {
        this.parse(content);
    }

    /**
     * Returns true only when a code key exists. A missing msg becomes an empty string and a
     * missing or non-object data becomes null.
     */
    public boolean parse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
            if (json.has("code")) {
                code = json.optInt("code");
                msg = json.optString("msg");
                data = json.optJSONObject("data");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
