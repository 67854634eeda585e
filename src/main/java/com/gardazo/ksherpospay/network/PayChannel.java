/*
 * Lists the payment channels, each with a lowercase key, a string resource for its display name
 * and one for its order-number label. from() turns a key back into a constant. The two getters
 * resolve the resources through the application instance's getString.
 */
package com.gardazo.ksherpospay.network;

import android.text.TextUtils;

import com.gardazo.ksherpospay.Application;
import com.ksher.ksherboss.pro.R;

public enum PayChannel {
    WECHAT("wechat", R.string.wechat_pay, R.string.wechat_order_no_),
    ALIPAY("alipay", R.string.alipay, R.string.alipay_order_no_),
    PROMPTPAY("bbl_promptpay", R.string.promptpay, R.string.promptpay_order_no_),
    TRUEMONEY("truemoney", R.string.truemoney, R.string.truemoney_order_no_),
    LINEPAY("linepay", R.string.line_pay, R.string.line_pay_order_no_),
    AIRPAY("airpay", R.string.air_pay, R.string.air_pay_order_no_),
    ALIPAYPLUS("alipayplus", R.string.alipay_plus, R.string.alipay_plus_order_no_),
    PROMPTPAY2("promptpay2", R.string.promptpay2, R.string.promptpay2_order_no_),
    KTCCARD("ktccard", R.string.ktccard, R.string.ktc_order_no_),
    KTBCARD("ktbcard", R.string.ktbcard, R.string.ktb_order_no_),
    KTCINSTAL("ktc_instal", R.string.ktcinstal, R.string.ktc_instal_order_no_),
    KBANKCARD("kbankcard", R.string.kbankcard, R.string.kbankcard_order_no_),
    KBANK_INSTAL("kbank_instal", R.string.kbank_instal, R.string.kbank_instal_order_no_),
    SCB_INSTAL("scb_instal", R.string.scb_instal, R.string.scb_instal_order_no_),

    /**
     * These two constants carry resource id 0, so both getters return an empty string for them.
     */
    OTHER("other", 0, 0),
    UNSET("", 0, 0);

    private final String name;
    private int displayResId;
    private int orderNoResId;

    PayChannel(String name, int displayResId, int orderNoResId) {
        this.name = name;
        this.displayResId = displayResId;
        this.orderNoResId = orderNoResId;
    }

    /**
     * Lowercases the key and compares it exactly with every constant's key, so "WeChat" yields
     * WECHAT but "wechat pay" yields UNSET. Null or empty input also gives UNSET.
     */
    public static PayChannel from(String key) {
        if (!TextUtils.isEmpty(key)) {
            String k = key.toLowerCase();
            for (PayChannel c : PayChannel.values()) {
                if (c.toString().equals(k)) {
                    return c;
                }
            }
        }
        return UNSET;
    }

    @Override
    public String toString() {
        return name;
    }

    public String toDisplayString() {
        // Only a positive id is looked up; 0 marks a channel with no label.
        if (displayResId > 0) {
            return Application.getInstance().getString(displayResId);
        }
        return "";
    }

    public String getOrderNoString() {
        if (orderNoResId > 0) {
            return Application.getInstance().getString(orderNoResId);
        }
        return "";
    }
}
