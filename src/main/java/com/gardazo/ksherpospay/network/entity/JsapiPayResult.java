/*
 * Holds the reply to a JSAPI payment request. It has an envelope of code, msg, version, timestamp,
 * status and sign, plus the order, amount, URL and push details from the data object. Construction
 * does nothing, so callers must call parse() with the response text before reading fields. The two
 * success checks look only at the result and push_result strings, never at code.
 */
package com.gardazo.ksherpospay.network.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsapiPayResult {

    //二维码支付结果值
    public static final String RESULT_SUCCESS = "SUCCESS"; //交易成功
    public static final String RESULT_NOTSURE = "NOTSURE"; //交易结果不确定

    public int code = -1;
    public String msg;
    public String version;
    public String time_stamp;
    public String status_code;
    public String status_msg;
    public String sign;

    public String result;
    public String product;
    public String operator_id;
    public String redirect_url;
    public String ksher_order_no;
    public String limit_pay;
    public String nonce_str;
    public String imgdat;
    public String fee_type;
    public double rmb_total_fee;
    public String attach;
    public double rate;
    public String notify_url;
    public String mch_order_no;
    public double total_fee;
    public String appid;
    public String pay_url;
    public String paypage_title;
    public String channel;
    public String device_id;
    public String order_code;
    public String push_result;
    public String err_code;
    public String err_msg;

    /**
     * Returns true whenever the top-level object has a code key, even if data is missing or
     * reports an error. A true return therefore does not mean the payment succeeded. Invalid JSON
     * or a missing code returns false and leaves every field as it was.
     */
    public boolean parse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
            if (json.has("code")) {

                code = json.optInt("code");
                msg = json.optString("msg");
                version = json.optString("version");
                time_stamp = json.optString("time_stamp");
                status_code = json.optString("status_code");
                status_msg = json.optString("status_msg");
                sign = json.optString("sign");

                // If data is absent, all data fields keep their previous values, which on a fresh
                // object are null or 0.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result = data.optString("result");
                    product = data.optString("product");
                    operator_id = data.optString("operator_id");
                    redirect_url = data.optString("redirect_url");
                    ksher_order_no = data.optString("ksher_order_no");
                    limit_pay = data.optString("limit_pay");
                    nonce_str = data.optString("nonce_str");
                    imgdat = data.optString("imgdat");
                    fee_type = data.optString("fee_type");
                    // optDouble yields NaN for a missing or non-numeric value, so rmb_total_fee,
                    // rate and total_fee can be NaN rather than 0.
                    rmb_total_fee = data.optDouble("rmb_total_fee");
                    attach = data.optString("attach");
                    rate = data.optDouble("rate");
                    notify_url = data.optString("notify_url");
                    mch_order_no = data.optString("mch_order_no");
                    total_fee = data.optDouble("total_fee");
                    appid = data.optString("appid");
                    pay_url = data.optString("pay_url");
                    paypage_title = data.optString("paypage_title");
                    channel = data.optString("channel");
                    device_id = data.optString("device_id");
                    order_code = data.optString("order_code");
                    push_result = data.optString("push_result");
                    err_code = data.optString("err_code");
                    err_msg = data.optString("err_msg");
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when result equals SUCCESS ignoring case. NOTSURE, any other value and a null
     * result all give false, so an uncertain outcome must be checked separately.
     */
    public boolean isSuccess() {
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }

    /**
     * Checks push_result the same way, independently of the payment result.
     */
    public boolean isPushSuccess() {
        return RESULT_SUCCESS.equalsIgnoreCase(push_result);
    }
}
