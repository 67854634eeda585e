/*
 * Copies one flat JSON object of transaction details into public fields, keeping text as strings
 * and amounts, fee and rate as doubles. Only the JSONObject constructor can throw here, because
 * every later call is an opt lookup. A string that is not valid JSON therefore leaves every field
 * at its default (empty string or 0.0), while valid JSON overwrites all of them. The constructor
 * ignores the result of parse.
 */
package com.gardazo.ksherpospay.tools.printer;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintData {
    public String pay_type = "";  //交易类型
    public String local_fee_type = "";  // 交易货币类型
    public double local_total_fee;  // 标准货币单位交易金额
    public String cash_fee_type = "";  // 本地货币交易类型
    public double remit_sale;      // 结算金额
    public String mch_name = "";  //商户名称
    public String mch_id = "";    // 商户编码
    public String out_trade_no = "";   // Sales单号
    public String local_time = "";   // 本地交易时间
    public String trans_type = "";  //交易通道
    public String operator = "";  // 收银员
    public String device_id = "";  // 机器编号
    public double cash_fee;   // 本地货币交易金额
    public String transaction_id = "";     //第三方交易单号
    public String beneficiary_address = "";   // 账户地址/微信绑定手机号/支付宝ID
    public double raw_local_total_fee;
    public double mdr;  //总费率
    public String mch_brief_name = ""; // 商户简称

    public PrintData(String printDataJson) {
        parse(printDataJson);
    }

    protected boolean parse(String printDataJson) {
        boolean result = true;

        try {
            JSONObject jsonObject = new JSONObject(printDataJson);    //将json字符串转换为json对象

            pay_type = jsonObject.optString("pay_type");
            local_fee_type = jsonObject.optString("local_fee_type");
            // A missing or non-numeric amount becomes NaN, not 0; FormatUtils.get2DecimalString
            // would then print "NaN", since NaN <= 0 is false.
            local_total_fee = jsonObject.optDouble("local_total_fee");
            cash_fee_type = jsonObject.optString("cash_fee_type");
            remit_sale = jsonObject.optDouble("remit_sale");
            mch_name = jsonObject.optString("mch_name");
            mch_id = jsonObject.optString("mch_id");
            out_trade_no = jsonObject.optString("out_trade_no");
            local_time = jsonObject.optString("local_time");

            trans_type = jsonObject.optString("trans_type");
            operator = jsonObject.optString("operator");    //从对象中获取字符串
            device_id = jsonObject.optString("device_id");
            cash_fee = jsonObject.optDouble("cash_fee");
            transaction_id = jsonObject.optString("transaction_id");
            beneficiary_address = jsonObject.optString("beneficiary_address");
            raw_local_total_fee = jsonObject.optDouble("raw_local_total_fee");
            mdr = jsonObject.optDouble("mdr");
            mch_brief_name = jsonObject.optString("mch_brief_name");
        } catch (JSONException e) {
            // The stack trace is the only record of a bad string; the fields keep the values they
            // had before this call.
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
