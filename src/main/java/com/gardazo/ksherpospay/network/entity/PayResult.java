/*
 * Holds the reply to a QR-code payment query. It has an envelope of code, msg, version, timestamp,
 * status and sign, plus the order numbers, amounts, currencies, exchange rates, end time and
 * remarks from data. Fields are filled only by calling parse() on the response text. isSuccess()
 * then looks only at data's result, never at code.
 */
package com.gardazo.ksherpospay.network.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    //KSHERPAY二维码支付结果错误信息
    public static final String KSHER_ERROR_ORDER_NO = "KSHER_ERROR_ORDER_NO";// 商家订单号错误

    //二维码支付结果值
    public static final String RESULT_SUCCESS = "SUCCESS"; //交易成功
    public static final String RESULT_NOTPAY = "NOTPAY"; //未支付
    public static final String RESULT_NOTSURE = "NOTSURE"; //交易结果不确定

    /**
     * code stays -1 until a parse finds a code key.
     */
    public int code = -1;
    public String msg;
    public String version;
    public String time_stamp;
    public String status_code;
    public String status_msg;
    public String sign;

    public String result;
    public String err_code;
    public String err_msg;
    public String appid;
    public String mch_order_no;
    public String nonce_str;
    public String channel_type; // wechat、alipay
    public double total_fee;
    public String attach;
    public String cash_fee_type;
    public String device_id;
    public String fee_type;// CNY, THB 支付二维码的交易币种
    public String ksher_order_no;
    public double cash_fee;
    public String time_end;
    public String channel_order_no;
    public double rate;          //支付二维码的交易币种 -> 交易币种汇率
    public String operator_id;
    public double channel_to_cash;   //通道到钱包汇率
    public double mch_to_cash;       //常规到钱包汇率
    public String openid;    //用户openid
    public String merchant_remark;
    public String consumer_remark;   //用户留言

    public double raw_total_fee;     //支付二维码的交易币种 -> 商家结算币种
    /**
     * Returns true when the top-level object has a code key, whether or not data is present or the
     * payment succeeded. Invalid JSON or a missing code returns false and leaves fields unchanged.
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

                // When data is absent, every data field keeps its previous value, which is null or
                // 0 on a fresh object.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result = data.optString("result");
                    appid = data.optString("appid");
                    nonce_str = data.optString("nonce_str");
                    channel_type = data.optString("channel_type");
                    mch_order_no = data.optString("mch_order_no");
                    ksher_order_no = data.optString("ksher_order_no");
                    channel_order_no = data.optString("channel_order_no");
                    // Amounts, rates and raw_total_fee use optDouble, so a missing or non-numeric
                    // value becomes NaN, not 0.
                    total_fee = data.optDouble("total_fee");
                    fee_type = data.optString("fee_type");
                    time_end = data.optString("time_end");
                    cash_fee_type = data.optString("cash_fee_type");
                    cash_fee = data.optDouble("cash_fee");
                    rate = data.optDouble("rate");
                    device_id = data.optString("device_id");
                    attach = data.optString("attach");
                    operator_id = data.optString("operator_id");
                    openid = data.optString("openid");
                    err_code = data.optString("err_code");
                    err_msg = data.optString("err_msg");
                    channel_to_cash = data.optDouble("channel_to_cash");
                    mch_to_cash = data.optDouble("mch_to_cash");
                    raw_total_fee = data.optDouble("raw_total_fee");
                    // The remarks use a null fallback, so an absent remark stays null, unlike the
                    // other strings here, which become empty.
                    consumer_remark = data.optString("consumer_remark", null);
                    merchant_remark = data.optString("merchant_remark", null);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only a result equal to SUCCESS, ignoring case, counts. NOTPAY, NOTSURE or a missing data
     * object all give false.
     */
    public boolean isSuccess() {
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }
}
