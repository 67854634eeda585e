/*
 * Parses a push notification's JSON text into the push type, amount, transaction type and time,
 * operator, merchant name, channel and country. It then classifies the type as refund success,
 * order success or reward. The text is handed to the JsonData base at construction, and parse()
 * reads it from jsonContent.
 */
package com.gardazo.ksherpospay.network.entity;

import com.gardazo.ksherpospay.network.entity.base.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg extends JsonData {
    public static final String TYPE_REWARD = "reward";

    public String pushType;
    public String kon;
    public String won;
    public String amount;       //交易金额
    public String transType;    //交易方式
    public String transTime;//   交易时间
    public String operator;     //   操作员
    public String m_name;       //   商户名
    public String channel;      //   渠道  wechat、alipay、linepay
    public String operator_id;  //   操作员id
    public int country_id;      //   国家代码, 2=泰国
    public static final int COUNTRY_TH = 2;

    public PushMsg(String content) {
        super(content);
    }

    /**
     * Missing keys become empty strings, so only text that is not a JSON object returns false.
     */
    @Override
    protected boolean parse() {
        JSONObject json;
        try {
            json = new JSONObject(jsonContent);
            pushType = json.optString("pushType");
            kon = json.optString("kon");
            won = json.optString("won");
            amount = json.optString("amount");
            transType = json.optString("transType");
            transTime = json.optString("transTime");
            operator = json.optString("operator");
            m_name = json.optString("m_name");
            channel = json.optString("channel");
            operator_id = json.optString("operator_id");
            // A missing or non-numeric country_id defaults to COUNTRY_TH, which is 2.
            country_id = json.optInt("country_id", COUNTRY_TH);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts both the phrase form and the camel-case form, ignoring case, such as "REFUND
     * SUCCESSFUL" or "refundsuccess".
     */
    public boolean isRefundSuccess() {
        return "Refund Successful".equalsIgnoreCase(pushType) || "refundSuccess".equalsIgnoreCase(pushType);
    }

    /**
     * Uses the same two-form, case-insensitive match as the refund check.
     */
    public boolean isOrderSuccess() {
        return "Transaction Successful".equalsIgnoreCase(pushType) || "orderSuccess".equalsIgnoreCase(pushType);
    }

    /**
     * Compared ignoring case, so "Reward" also counts.
     */
    public boolean isReward() {
        return TYPE_REWARD.equalsIgnoreCase(pushType);
    }
}
