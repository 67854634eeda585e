/*
 * Holds one pre-authorization record read from the text of a JSON object, with parse copying
 * eleven string fields by key. All fields are public and stay null until a parse succeeds.
 */
package com.gardazo.ksherpospay.preauth.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ des：预授权数据
 */
public class AuthData {
    public String auth_type;
    public String alipay_serial_no;
    public String start_time;
    public String order_trans_type;
    public String operator;
    public String ksher_serial_no;
    public String auth_amount;
    public String fee_type;//cur
    public String hold_amount;
    public String alipay_preauth_no;
    public String expired_time;

    /**
     * Returns false only when the text is not a JSON object. That exception comes from the
     * constructor, so no field changes in that case. A missing key does not fail: optString sets
     * the field to an empty string, and non-string values are stored as their text.
     */
    public boolean parse(String input) {
        try {
            JSONObject jsonObject = new JSONObject(input);
            auth_type = jsonObject.optString("auth_type");
            alipay_serial_no = jsonObject.optString("alipay_serial_no");
            start_time = jsonObject.optString("start_time");
            order_trans_type = jsonObject.optString("order_trans_type");
            operator = jsonObject.optString("operator");
            ksher_serial_no = jsonObject.optString("ksher_serial_no");
            auth_amount = jsonObject.optString("auth_amount");
            fee_type = jsonObject.optString("fee_type");
            hold_amount = jsonObject.optString("hold_amount");
            alipay_preauth_no = jsonObject.optString("alipay_preauth_no");
            expired_time = jsonObject.optString("expired_time");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
