/*
 * Fills a refund record from one flat JSON object: strings for names, ids, currencies and times,
 * doubles for amounts, and the boolean from_refund. Every key is read with an opt lookup, so only
 * malformed JSON throws, and in that case no field is touched. parse is public, so a caller can
 * refill the same object; a later bad string leaves the earlier values in place and returns false.
 */
package com.gardazo.ksherpospay.tools.printer;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundData {
    public String cash_fee_type = "";  //退款前的交易币种
    public double remit_sale;
    public String refund_operator = "";  // 退款收银员
    public String operator = "";    //收银员
    public String pay_type = "";  //交易类型
    public String out_trade_no = "";  // 订单号
    public String refund_fee_type = "";  //退款金额币种
    public String refund_cash_fee_type = "";  //退款金额币种
    public String transaction_id = "";     //第三方交易单号
    public double local_total_fee;  // 交易金额
    public String mch_id = "";    // 商户ID
    public String local_fee_type = "";  // 交易币种
    public String refund_device_id = "";   // 退款机器ID
    public String device_id = "";  // 交易机器ID
    public double cash_fee;      //交易算出的对应cash_fee_type币种的金额
    public double refund_fee;    // 退款金额
    public double cash_refund_fee; // cash_refund_fee_type 币种的退款金额
    public String mch_name = "";  //商户名称
    public String local_time = "";   // 交易时间
    public String trans_type = "";  //交易通道
    public String refund_time_local = "";   // 退款时间
    public String beneficiary_address = "";   // 账户地址/微信绑定手机号/支付宝ID
    public boolean from_refund = false;  // 是否退款流程，true退款，false查询
    public String mch_brief_name = ""; // 商户简称
    public RefundData(String refundDataJson) {
        parse(refundDataJson);
    }

    public boolean parse(String refundDataJson) {
        boolean result = true;

        try {

            JSONObject jsonObject = new JSONObject(refundDataJson);    //将json字符串转换为json对象
            cash_fee_type = jsonObject.optString("cash_fee_type");
            remit_sale = jsonObject.optDouble("remit_sale");
            refund_operator = jsonObject.optString("refund_operator");
            operator = jsonObject.optString("operator");
            pay_type = jsonObject.optString("pay_type");
            out_trade_no = jsonObject.optString("out_trade_no");
            refund_fee_type = jsonObject.optString("refund_fee_type");
            // The key is the literal text "rf.cash_fee_type"; org.json does not treat the dot as a
            // path, so the key must appear exactly like that at the top level of the object.
            refund_cash_fee_type = jsonObject.optString("rf.cash_fee_type");
            transaction_id = jsonObject.optString("transaction_id");
            // Absent or non-numeric amounts, here and below, come back as NaN rather than 0.
            local_total_fee = jsonObject.optDouble("local_total_fee");
            mch_id = jsonObject.optString("mch_id");
            local_fee_type = jsonObject.optString("local_fee_type");
            refund_device_id = jsonObject.optString("refund_device_id");
            cash_fee = jsonObject.optDouble("cash_fee");
            refund_fee = jsonObject.optDouble("refund_fee");
            device_id = jsonObject.optString("device_id");
            cash_refund_fee = jsonObject.optDouble("cash_refund_fee");
            mch_name = jsonObject.optString("mch_name");
            local_time = jsonObject.optString("local_time");
            trans_type = jsonObject.optString("trans_type");
            refund_time_local = jsonObject.optString("refund_time_local");
            beneficiary_address = jsonObject.optString("beneficiary_address");
            // A missing key yields false, which the field comment reads as the query flow.
            from_refund = jsonObject.optBoolean("from_refund");
            mch_brief_name = jsonObject.optString("mch_brief_name");

        } catch (JSONException e) {
            e.printStackTrace();
            // The constructor ignores this false. A RefundData built from bad JSON therefore looks
            // like one parsed with every key missing, except that its numbers stay 0.0 instead of
            // becoming NaN.
            result = false;
        }

        return result;
    }

}
