/*
 * Parses a day-summary JSON into overall totals, optional Alipay and WeChat channel summaries, and
 * a per-cashier list. Overall and channel figures are kept as the strings the JSON carries, while
 * cashier figures are numbers that fall back to 0. Each section is read only when its key exists,
 * so alipay_summary, wechat_summary and listSummray stay null when their keys are absent. A
 * failure partway through turns into false, and the sections read before it are kept.
 */
package com.gardazo.ksherpospay.tools.printer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryData {
    /**
     * These empty defaults remain when "summary" is missing or the string is not valid JSON.
     */
    public String print_time = "";  // 打印时间
    public String total_bills = "";  // 交易笔数
    public String total_amount = "";  // 交易金额
    public String total_local_fee_type = "";  // 交易金额币种
    public String refund_amount = "";  // 退款金额
    public String refund_local_fee_type = "";  // 退款金额币种
    public String refund_bills = "";  // 退款笔数
    public List<SummaryCashier> listSummray;   // 收银员汇总列表
    public SummaryPay alipay_summary;  //支付宝统计
    public SummaryPay wechat_summary;  //微信统计

    public class SummaryCashier {
        public String local_fee_type = "";  // 交易币种
        public String operator_id;  // ID
        public String operator = "";  // 收银员
        public double refund_amount;    //退款金额
        public int refund_bills;    //退款笔数
        public double received_amount;  //已收款
        public int received_bills;  //收款笔数
    }

    public class SummaryPay {
        public String total_bills;  // 交易笔数
        public String total_amount;  // 交易金额
        public String total_local_fee_type;  // 交易金额币种
        public String refund_amount;  // 退款金额
        public String refund_local_fee_type;  // 退款金额币种
        public String refund_bills;  // 退款笔数
    }

    public SummaryData(String summaryDataStr) {
        parse(summaryDataStr);
    }

    public boolean parse(String summaryDataStr) {
        boolean result = true;

        try {

            JSONObject jsonObject = new JSONObject(summaryDataStr);    //将json字符串转换为json对象
            print_time = jsonObject.optString("print_time");

            if (jsonObject.has("summary")) {
                // If "summary" holds something other than an object, summaryObj is null and the
                // next line throws; the catch turns that into false.
                JSONObject summaryObj = jsonObject.optJSONObject("summary");
                total_bills = summaryObj.optString("total_bills");
                total_amount = summaryObj.optString("total_amount");
                total_local_fee_type = summaryObj.optString("total_local_fee_type");
                refund_amount = summaryObj.optString("refund_amount");
                refund_local_fee_type = summaryObj.optString("refund_local_fee_type");
                refund_bills = summaryObj.optString("refund_bills");

                // A channel summary is built only when its key exists; a key whose value is not an
                // object throws on singleObject and ends parsing.
                if (summaryObj.has("alipay_summary")) {
                    JSONObject singleObject = summaryObj.optJSONObject("alipay_summary");
                    alipay_summary = new SummaryPay();
                    alipay_summary.total_bills = singleObject.optString("total_bills");
                    alipay_summary.total_amount = singleObject.optString("total_amount");
                    alipay_summary.total_local_fee_type = singleObject.optString("total_local_fee_type");
                    alipay_summary.refund_amount = singleObject.optString("refund_amount");
                    alipay_summary.refund_local_fee_type = singleObject.optString("refund_local_fee_type");
                    alipay_summary.refund_bills = singleObject.optString("refund_bills");
                }

                if (summaryObj.has("wechat_summary")) {
                    JSONObject singleObject = summaryObj.optJSONObject("wechat_summary");
                    wechat_summary = new SummaryPay();
                    wechat_summary.total_bills = singleObject.optString("total_bills");
                    wechat_summary.total_amount = singleObject.optString("total_amount");
                    wechat_summary.total_local_fee_type = singleObject.optString("total_local_fee_type");
                    wechat_summary.refund_amount = singleObject.optString("refund_amount");
                    wechat_summary.refund_local_fee_type = singleObject.optString("refund_local_fee_type");
                    wechat_summary.refund_bills = singleObject.optString("refund_bills");
                }
            }

            if (jsonObject.has("summary_cashier")) {
                JSONArray array = jsonObject.optJSONArray("summary_cashier");
                // An empty array, as in "summary_cashier": [], leaves listSummray null rather than
                // empty, so readers must check for null.
                if (array != null && array.length() > 0) {

                    listSummray = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject gives null for a non-object element, which throws on the
                        // next read and stops the loop, with the earlier cashiers already in the
                        // list.
                        JSONObject singleObject = array.optJSONObject(i);
                        SummaryCashier cashier = new SummaryCashier();
                        cashier.operator_id = singleObject.optString("operator_id");
                        // The explicit fallbacks make missing amounts and counts 0 instead of NaN,
                        // unlike the other parsers.
                        cashier.refund_amount = singleObject.optDouble("refund_amount",0.0);
                        cashier.refund_bills = singleObject.optInt("refund_bills",0);
                        cashier.received_amount = singleObject.optDouble("received_amount",0.0);
                        cashier.received_bills = singleObject.optInt("received_bills",0);
                        cashier.local_fee_type = singleObject.optString("local_fee_type");
                        cashier.operator = singleObject.optString("operator");

                        listSummray.add(cashier);
                    }
                }
            }

        }  catch (Throwable e) {
            // Unlike PrintData and RefundData, which catch only JSONException, this catches every
            // Throwable, including the NullPointerException from a non-object section.
            result =  false;
            e.printStackTrace();
        }

        return result;
    }
}
