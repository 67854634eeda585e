/*
 * Holds a server reply made of code, message and data, parsed from JSON text at construction. code
 * stays -1 when the text is not a JSON object or has no code key, so isSuccess() is then false.
 */
package com.gardazo.ksherpospay.network.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {

    public static final int C_SUCCESS = 0;

    public int code = -1;
    public String message;
    public JSONObject data;

    public boolean isSuccess() {
        return code == C_SUCCESS;
    }

    public ApiResult(String content) {
        this.parse(content);
    }

    /**
     * Returns true only for a JSON object with a code key. A missing message becomes an empty
     * string and a missing data object becomes null.
     */
    public boolean parse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
            if (json.has("code")) {
                code = json.optInt("code");
                message = json.optString("message");
                data = json.optJSONObject("data");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
