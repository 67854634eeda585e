/*
 * Reads the result, error code and error message from the data object of an order-close reply, and
 * turns them into a success flag and a user-facing error text.
 */
package com.gardazo.ksherpospay.network.entity;

import android.text.TextUtils;

import com.gardazo.ksherpospay.Application;
import com.ksher.ksherboss.pro.R;

import org.json.JSONObject;

public class CloseResult {
    private String result = "";
    private String err_code = "";
    private String err_msg = "";

    /**
     * Any failure, including invalid JSON or a missing data object, is caught and printed. All
     * three fields then stay empty strings instead of the constructor throwing.
     */
    public CloseResult(String content) {
        try {
            JSONObject response = new JSONObject(content);
            if (response.has("data")) {
                JSONObject json = response.optJSONObject("data");
                if (json != null) {
                    result = json.optString("result");
                    err_code = json.optString("err_code");
                    err_msg = json.optString("err_msg");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers message plus code, giving "message(code)". It falls back to whichever one is
     * non-empty, and to the localized cancel-failed text when both are empty.
     */
    public String getErrorInfo() {
        if (!TextUtils.isEmpty(err_msg) && !TextUtils.isEmpty(err_code)) {
            return String.format("%s(%s)", err_msg, err_code);
        } else if (!TextUtils.isEmpty(err_msg)) {
            return err_msg;
        } else if (!TextUtils.isEmpty(err_code)) {
            return err_code;
        } else {
            return Application.getInstance().getString(R.string.cancel_failed);
        }
    }

    /**
     * result is compared ignoring case, while the closed-order code must match exactly.
     */
    public boolean isSuccess() {
        // An order that is already closed counts as a successful close
        return "SUCCESS".equalsIgnoreCase(result) ||
                "KSHER_ORDER_CLOSED".equals(err_code);
    }
}
