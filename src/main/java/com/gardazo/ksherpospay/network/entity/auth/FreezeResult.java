/*
 * Holds the response of a freeze (pre-authorization) query. parse reads the top-level envelope
 * (code, msg, version, time stamp, status fields and sign) and hands the nested data object to
 * parseData. parseData copies the transaction, unfreeze and amount fields into public string
 * fields, and isSuccess then judges the outcome from the data-level result. Because parseData is
 * public, a data object taken from elsewhere can be loaded directly, without the envelope.
 */
package com.gardazo.ksherpospay.network.entity.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code><pre>
 *   Ksher_api supports freeze_query;
 * </pre></code>
 *
 */
public class FreezeResult
{
    /**
     * Only RESULT_SUCCESS is used in this class, by isSuccess; the other values are for callers
     * comparing result.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_NOTSURE = "NOTSURE";
    public static final String RESULT_NOTPAY = "NOTPAY";

    public static final String KSHER_ERROR_ORDER_NO = "KSHER_ERROR_ORDER_NO";  //该订单号已存在，请刷新重试

    /**
     * -1 marks that no code has been read yet, which keeps it apart from a server code of 0.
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
    //以下参数均需要验证签名；
    //以下参数为JSON格式时表示为body数据;
    //以下参数均为加密后再base64的字串
    public String sign;//生成签名，生成规则请查阅交易接口主页

    /**
     * This field and every field below are written only by parseData, so they stay null until a
     * data object is parsed.
     */
    public String result;//SUCCESS：交易成功  ERROR：交易失败  NOTSURE：结果不确定
    public String appid;//payment主体
    public String nonce_str;//随机数，用作计算签名使用
    public String mch_order_no;//支付平台的订单号
    public String ksher_order_no;//ksher平台的订单号
    public String amount;//用于计算的price字段
    public String total_fee;//支付金额，单位为分
    public String fee_type;//支付货币。默认为THB
    public String time_end;//支付时间，格式为yyyymmddhhiiss
    public String device_id;//机具编号(对应POS编号，或pad编号，或SN码)
    public String attach;//商户后台接口对应付款人姓名
    public String operator_id;//用户在商户系统中的操作员账号
    public String auth_no;//商户预立的授权订单号
    public String ksher_request_no;//押金解冻单号
    public String operation;//操作标记，固定值为unfreeze
    public String channel_request_no;//通道代码，详情请参考固定通道
    public String remark;//解冻备注
    /**
     * Amounts are kept as raw strings, so callers must convert them before doing arithmetic; a
     * field is empty when its key is absent.
     */
    public String rest_amount;//授权剩余金额,单位为分
    public String total_pay_amount;//解冻支付完成总金额,单位为分
    public String local_trans_time;//该笔授权方的交易时间,格式为yyyymmddhhiiss
    public String source_no;//解冻字段来源交易单号
    public String operation_type;//操作类型，预授权通道固定值为unfreeze
    public String total_freeze_amount;//授权总额度
    public String local_create_time;//预授权台机具的建立时间，格式为yyyymmddhhiiss
    public String trans_time;//该笔交易方的交易时间,格式为yyyymmddhhiiss
    public String operation_reason;//cancel,fail,amountfail:解冻操作原因
    public String err_code;  //错误码，定义规范参考微信支付接口
    public String err_msg;  //错误描述，定义规范参考微信支付接口
    public String openid;
    public String channel_order_no;
    public String cash_fee_type;
    public String rate;
    public String cash_fee;
    public String local_expire_time;

    /**
     * 解析json数据
     */
    public boolean parse(String jsonContent)
    {
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            // Without a code key the text is not treated as a response: parse returns false and
            // changes no field.
            if (json.has("code"))
            {
                // optInt yields 0 and optString yields an empty string for absent keys, so the
                // envelope fields are non-null after this point.
                this.code = json.optInt("code");
                this.msg = json.optString("msg");
                this.version = json.optString("version");
                this.time_stamp = json.optString("time_stamp");
                this.status_code = json.optString("status_code");
                this.status_msg = json.optString("status_msg");
                this.sign = json.optString("sign");

                // optJSONObject gives null for a missing or non-object data value; the data fields
                // then keep their previous values, while parse still returns true.
                JSONObject data = json.optJSONObject("data");
                if (data != null)
                {
                    parseData(data);
                }
                // True means only that the text was valid JSON with a code key; callers still need
                // to check code and isSuccess.
                return true;
            }
        } catch (JSONException e)
        {
            // Only the JSONObject constructor throws here, so on malformed text nothing has been
            // assigned and false is returned.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies every data-level key with optString, so each field becomes the value's string form,
     * or an empty string if the key is missing. Each call overwrites all of these fields. It
     * returns true in every case, including null data, when nothing changes.
     */
    public boolean parseData(JSONObject data)
    {
        if (data != null)
        {
            this.result = data.optString("result");
            this.appid = data.optString("appid");
            this.nonce_str = data.optString("nonce_str");
            this.mch_order_no = data.optString("mch_order_no");
            this.ksher_order_no = data.optString("ksher_order_no");
            // amount and total_fee are read separately; neither is derived from the other here.
            this.amount = data.optString("amount");
            this.total_fee = data.optString("total_fee");
            this.fee_type = data.optString("fee_type");
            this.time_end = data.optString("time_end");
            this.device_id = data.optString("device_id");
            this.attach = data.optString("attach");
            this.operator_id = data.optString("operator_id");
            this.auth_no = data.optString("auth_no");
            this.ksher_request_no = data.optString("ksher_request_no");
            this.operation = data.optString("operation");
            this.channel_request_no = data.optString("channel_request_no");
            this.remark = data.optString("remark");
            this.rest_amount = data.optString("rest_amount");
            this.total_pay_amount = data.optString("total_pay_amount");
            this.local_trans_time = data.optString("local_trans_time");
            this.source_no = data.optString("source_no");
            this.operation_type = data.optString("operation_type");
            this.total_freeze_amount = data.optString("total_freeze_amount");
            this.local_create_time = data.optString("local_create_time");
            this.trans_time = data.optString("trans_time");
            this.operation_reason = data.optString("operation_reason");
            this.err_code = data.optString("err_code");
            this.err_msg = data.optString("err_msg");
            this.openid = data.optString("openid");
            this.channel_order_no = data.optString("channel_order_no");
            this.cash_fee_type = data.optString("cash_fee_type");
            this.rate = data.optString("rate");
            this.cash_fee = data.optString("cash_fee");
            this.local_expire_time = data.optString("local_expire_time");

        }
        return true;
    }

    /**
     * True when the result field is SUCCESS (case-insensitive).
     */
    public boolean isSuccess()
    {
        // Case-insensitive and null-safe: a null result, left when no data object was parsed,
        // gives false, as do ERROR and NOTSURE.
        return RESULT_SUCCESS.equalsIgnoreCase(result);
    }
}
