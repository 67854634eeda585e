/*
 * Parses the merchant profile JSON into public fields: limits, contact and settlement details,
 * flags, and the channel keys that the merchant's country and contract support. The constructor
 * runs the whole parse once. A JSON error partway through is caught and printed, leaving later
 * fields at their defaults. Each channel set is a map from key to 1, so callers test membership by
 * key, and a PROMPTPAY2 entry also registers the PROMPTPAY key.
 */
package com.gardazo.ksherpospay.network.entity;

import com.gardazo.ksherpospay.network.PayChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrhInfo {
    public String allow_goods_pay;        //是否仅允许被扫给我付
    public String use_new_settlment_bank;
    public String bank_name;
    public String day_sum_limit;            //日累计交易限额
    public String single_order_limit;     //单笔交易限额
    public String mobile;
    public String country_id;
    public String mch_name;
    public String mch_brief_name;
    public String fee_type;
    public String mch_classification;
    public String mch_id;
    public String contact;
    public String mch_appid;
    public String address;
    public String SWIFT_code;
    public String shop_name;
    public String email;
    public String settlement_fee_type;
    public String price_fee_type;
    public String scan_type;
    public double ksher_fee_rate;
    public String enable_alipay_preauth;
    public String channel_customer_remit_sales;
    public String master_mch_id;
    public String business_mode;// 0全球业务，1单一国家或者地区，2跨境
    public String is_central_mch; // "Y", "N"是否支持跨商户退款（如果是）
    public String is_master_mch; // "Y", "N"是否是公司商户，是的话就有子商户，不是自身就是子商户（如果是）
    public boolean allow_remote_pay = false;  //是否支持输入金额远程支付
    /**
     * Keys are channel names exactly as the server sends them, each mapped to 1. A key that is
     * absent means the channel was not listed.
     */
    public Map<String, Integer> country_support_channel = new HashMap<>();//国家支持通道
    public Map<String, Integer> mch_support_channel = new HashMap<>();//签约支持通道
    public String refund_mode;    //退款方式：传统退款、新退款、超级退款
    public boolean wechat_display_rmb;// "Y", "N"微信是否展示人民币（如果是）

    public MrhInfo(String content) {
        this.parse(content);
    }

    /**
     * If the text is not a JSON object, nothing is read and every field keeps its declared
     * default.
     */
    private void parse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
            // These two stay null when their key is missing, whereas the plainly read strings
            // below become empty strings.
            if (json.has("allow_goods_pay")) {
                allow_goods_pay = json.optString("allow_goods_pay");
            }
            if (json.has("use_new_settlment_bank")) {
                use_new_settlment_bank = json.optString("use_new_settlment_bank");
            }
            bank_name = json.optString("bank_name");
            day_sum_limit = json.optString("day_sum_limit");
            single_order_limit = json.optString("single_order_limit");
            mobile = json.optString("mobile");
            country_id = json.optString("country_id");
            mch_name = json.optString("mch_name");
            mch_brief_name = json.optString("mch_brief_name");
            fee_type = json.optString("fee_type");
            mch_classification = json.optString("mch_classification");
            mch_id = json.optString("mch_id");
            contact = json.optString("contact");
            mch_appid = json.optString("mch_appid");
            address = json.optString("address");
            SWIFT_code = json.optString("SWIFT_code");
            shop_name = json.optString("shop_name");
            email = json.optString("email");
            settlement_fee_type = json.optString("settlement_fee_type");
            price_fee_type = json.optString("price_fee_type");
            // optDouble gives NaN for a missing or non-numeric rate, not 0.
            ksher_fee_rate = json.optDouble("ksher_fee_rate");
            channel_customer_remit_sales = json.optString("channel_customer_remit_sales");
            master_mch_id = json.optString("master_mch_id");
            // Only the strings "1" or "Y" enable remote pay; a missing key keeps it false.
            if (json.has("allow_remote_pay")) {
                String r = json.optString("allow_remote_pay");
                allow_remote_pay = "1".equals(r) || "Y".equals(r);
            }
            refund_mode = json.optString("refund_mode");
            enable_alipay_preauth = json.optString("enable_alipay_preauth");
            // Only an exact "Y" sets this flag; unlike allow_remote_pay, "1" does not.
            wechat_display_rmb = "Y".equals(json.optString("wechat_display_rmb"));

            JSONArray countryChannelArray = json.optJSONArray("country_support_channel");
            if (countryChannelArray != null) {
                for (int i = 0; i < countryChannelArray.length(); i++) {
                    String p = countryChannelArray.optString(i);
                    // A "promptpay2" entry, matched ignoring case, also adds the PROMPTPAY key.
                    // For example, ["alipay","PromptPay2"] yields the keys alipay, bbl_promptpay
                    // and PromptPay2.
                    if (isPromptPay2(p)) {
                        country_support_channel.put(PayChannel.PROMPTPAY.toString(), 1);
                    }
                    // The entry is stored as given, without lowercasing, and a duplicate simply
                    // overwrites the same 1.
                    country_support_channel.put(p, 1);
                }
            }
            JSONArray mrhChannelArray = json.optJSONArray("mch_support_channel");
            if (mrhChannelArray != null) {
                for (int i = 0; i < mrhChannelArray.length(); i++) {
                    String p = mrhChannelArray.optString(i);
                    if (isPromptPay2(p)) {
                        mch_support_channel.put(PayChannel.PROMPTPAY.toString(), 1);
                    }
                    mch_support_channel.put(p, 1);
                }
            }
            // Normalizes the value: "1" becomes JSAPI_PAY, and anything else, including a missing
            // key, becomes QUICK_PAY.
            scan_type = json.optString("scan_type");
            if ("1".equals(scan_type)) {
                scan_type = "JSAPI_PAY";
            } else {
                scan_type = "QUICK_PAY";
            }

            business_mode = json.optString("business_mode");

            is_central_mch = json.optString("is_central_mch");
            is_master_mch = json.optString("is_master_mch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive comparison with the PROMPTPAY2 key; a null type gives false.
     */
    private boolean isPromptPay2(String type) {
        if (PayChannel.PROMPTPAY2.toString().equalsIgnoreCase(type)) {
            return true;
        } else {
            return false;
        }
    }
}
