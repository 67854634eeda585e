/*
 * Extends the code/message/data login reply with the operator session, merchant profile,
 * remittance rates and feature switches. The base constructor fills code, message and data first,
 * and this constructor then parses the same text a second time for the extra fields. All parse
 * errors are caught and printed, not thrown.
 */
package com.gardazo.ksherpospay.network.entity;

import com.gardazo.ksherpospay.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends ApiResult {
    public String cookie_id;
    public String operator_id;
    public String operator_name;
    public int rule_id;
    public String key;
    public double mch_to_cash;    // 常规->钱包
    public double channel_to_cash;    // 通道->钱包
    public double mch_to_channel;// 常规->通道
    public MrhInfo mch_info;
    public String fee_rate;//      "fee_rate":"0.0250"

    public boolean canset_one_qrcode = false;   //设置是否支持一码多付
    public boolean canset_pos_no = false;   //设置是否支持pos_no
    public boolean canset_short_device_no = false;   //设置是否支持短k码
    public String short_device_no;

    public boolean reward_ad = true;
    public String force_modify_password;
    public String can_use_coupon_cancellation;  //是否可使用优惠券撤销
    public String display_opened_thai_wallet_logo;

    /**
     * Because the base class parses first, code and message are set even when the extra parsing
     * below fails partway through.
     */
    public LoginResult(String content) {
        super(content);
        try {
            JSONObject json = new JSONObject(content);
            // Most keys are read only when present, so absent ones leave fields at their defaults;
            // for example, reward_ad stays true.
            if (json.has("data")) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    if (data.has("cookie_id")) {
                        cookie_id = data.optString("cookie_id");
                    }
                    if (data.has("operator_id")) {
                        operator_id = data.optString("operator_id");
                    }
                    if (data.has("operator_name")) {
                        operator_name = data.optString("operator_name");
                    }
                    if (data.has("rule_id")) {
                        rule_id = data.optInt("rule_id");
                    }
                    if (data.has("key")) {
                        key = data.optString("key");
                    }
                    if (data.has("mch_info")) {
                        // mch_info is taken as text and reparsed by MrhInfo. An object value works
                        // because optString returns its JSON text.
                        mch_info = new MrhInfo(data.optString("mch_info"));
                    }
                    if (data.has("fee_rate")) {
                        fee_rate = data.optString("fee_rate");
                    }
                    if (data.has("remit_sale")) {
                        // remit_sale is reparsed as its own object. If its text is not a JSON
                        // object, the exception skips every later field, such as the canset flags
                        // and short_device_no.
                        JSONObject remitObj = new JSONObject(data.optString("remit_sale"));
                        mch_to_cash = StringUtil.getDouble(remitObj.optString("mch_to_cash"));
                        channel_to_cash = StringUtil.getDouble(remitObj.optString("channel_to_cash"));
                        mch_to_channel = StringUtil.getDouble(remitObj.optString("mch_to_channel"));
                    }
                    if (data.has("canset_one_qrcode")) {
                        String canset = data.optString("canset_one_qrcode");
                        // The switch is on only for the exact strings "1" or "Y"; "y", "true" or
                        // an empty value leave it false.
                        canset_one_qrcode = "1".equals(canset) || "Y".equals(canset);
                    }
                    if (data.has("canset_pos_no")) {
                        String canset = data.optString("canset_pos_no");
                        canset_pos_no = "1".equals(canset) || "Y".equals(canset);
                    }
                    if (data.has("canset_short_device_no")) {
                        String canset = data.optString("canset_short_device_no");
                        canset_short_device_no = "1".equals(canset) || "Y".equals(canset);
                    }
                    if (data.has("reward_ad")) {
                        // The key is known to be present here, so any explicit value other than
                        // "1" or "Y" turns the reward flag off.
                        String ad = data.optString("reward_ad", "Y");
                        reward_ad = "1".equals(ad) || "Y".equals(ad);
                    }
                    // These keys are read unconditionally, so a missing one becomes an empty
                    // string rather than null.
                    short_device_no = data.optString("short_device_no");

                    force_modify_password = data.optString("force_modify_password");
                    can_use_coupon_cancellation = data.optString("can_use_coupon_cancellation");
                    display_opened_thai_wallet_logo = data.optString("display_opened_thai_wallet_logo");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
