/*
 * Holds the response of a quick-pay call. parse turns a JSON text into public fields: the envelope
 * fields (code, msg, version, time stamp, status and sign) come from the top level, and the
 * transaction fields come from the nested data object. isSuccess then judges the outcome from the
 * data-level result. Callers create an instance, call parse once and read the fields directly.
 * Every field except code is kept as a string, and nothing is validated here.
 */
package com.gardazo.ksherpospay.network.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code><pre>
 *   Ksher_api supports Quick_Pay;
 * </pre></code>
 *
 */
public class QuickPayResult
{
    /**
     * Constants for comparing against result; only RESULT_SUCCESS is used inside this class, by
     * isSuccess.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_NOTSURE = "NOTSURE";
    public static final String RESULT_NOTPAY = "NOTPAY";

    public static final String KSHER_ERROR_ORDER_NO = "KSHER_ERROR_ORDER_NO";  //该订单号已存在，请刷新重试

    /**
     * Starts at -1, so a response that has no code key, or one that failed to parse, can be told
     * apart from a real code of 0.
     */
    public int code = -1;  //接口返回码，0成功，其他失败
    public String msg;  //接口返回信息，接口错误时则显示调用失败信息
    public String version;
    public String time_stamp;  //时间戳，格式：yyyymmddhhiiss
    //code为success时，status_code才有返回
    //SUCCESS：交易成功
    //ERROR：交易失败
    //NOTSURE：结果不确定
    public String status_code;
    //status_code为success时，status_msg才有返回
    //详细状态提示
    public String status_msg;
    /**
     * Stays null when the response has no data object, which makes isSuccess return false.
     */
    public String result;//SUCCESS：交易成功  ERROR：交易失败  NOTSURE：结果不确定
    public String appid;//payment主体
    public String sign;//生成签名，生成规则请查阅交易接口主页

    //以下参数均需要验证签名；
    //以下参数为JSON格式时表示为body数据;
    //以下参数均为加密后再base64的字串;
    public String nonce_str;//随机数，用作计算签名使用
    public String channel_type;//所选支付渠道类型
    public String mch_order_no;//支付平台的账单号
    public String ksher_order_no;//ksher平台的账单号
    public String channel_order_no;//支付渠道的账单号
    public String total_fee;//支付金额，单位为分
    public String fee_type;//支付货币。默认为THB
    public String time_end;
    public String cash_fee_type;
    public String cash_fee;
    public String rate;
    public String device_id;//机具编号(对应POS编号，或pad编号，或SN码)
    public String attach;//商户数据包，支付成功后原封不动地返回
    public String operator_id;//用户在商户系统中的操作员账号
    public String openid;
    public String err_code;  //错误码，定义规范参考微信支付接口
    public String err_msg;  //错误描述，定义规范参考微信支付接口

    /**
     * 解析json数据
     */
    public boolean parse(String jsonContent)
    {
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            // A body without a code key is not treated as a response: parse returns false and
            // every field keeps its prior value.
            if (json.has("code"))
            {
                // optInt and optString fall back to 0 and an empty string for absent keys, so once
                // code is present the envelope fields are never null.
                this.code = json.optInt("code");
                this.msg = json.optString("msg");
                this.version = json.optString("version");
                this.time_stamp = json.optString("time_stamp");
                this.status_code = json.optString("status_code");
                this.status_msg = json.optString("status_msg");
                this.sign = json.optString("sign");

                // optJSONObject returns null when data is missing or is not an object; the
                // transaction fields then stay null, yet parse still reports true.
                JSONObject data = json.optJSONObject("data");
                if (data != null)
                {
                    this.result = data.optString("result");
                    this.appid = data.optString("appid");
                    this.nonce_str = data.optString("nonce_str");
                    this.channel_type = data.optString("channel_type");
                    this.mch_order_no = data.optString("mch_order_no");
                    this.ksher_order_no = data.optString("ksher_order_no");
                    this.channel_order_no = data.optString("channel_order_no");
                    this.total_fee = data.optString("total_fee");
                    this.fee_type = data.optString("fee_type");
                    this.time_end = data.optString("time_end");
                    this.cash_fee_type = data.optString("cash_fee_type");
                    this.cash_fee = data.optString("cash_fee");
                    this.rate = data.optString("rate");
                    this.device_id = data.optString("device_id");
                    this.attach = data.optString("attach");
                    this.operator_id = data.optString("operator_id");
                    this.openid = data.optString("openid");
                    this.err_code = data.optString("err_code");
                    this.err_msg = data.optString("err_msg");
                }
                // True only means the JSON was well formed and had a code key; the caller must
                // still check code and isSuccess.
                return true;
            }
        } catch (JSONException e)
        {
            // new JSONObject is the only call here that throws JSONException, so on malformed text
            // no field has been changed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the result field is SUCCESS (case-insensitive).
     */
    public boolean isSuccess()
    {
        // The comparison is case-insensitive and null-safe: a null result (no data object) gives
        // false, as do ERROR and NOTSURE.
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }
}
