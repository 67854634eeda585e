/*
 * Answers merchant feature questions from the current login result held by LoginManager. Checks on
 * mch_info fields return false when hasMchInfo is false. Checks on top-level login fields read
 * getLoginResult directly.
 */
package com.gardazo.ksherpospay.tools;

import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.utils.LoginManager;

public class MchConfig {

    public static MchConfig getInstance() {
        return MchConfig.Holder.instance;
    }

    /**
     * With no merchant info the type is "", so the answer is false.
     */
    public boolean isQuickPay() {
        String type = LoginManager.getInstance().hasMchInfo() ? LoginManager.getInstance().getLoginResult().mch_info.scan_type : "";
        return "QUICK_PAY".equalsIgnoreCase(type);
    }

    /**
     * PROMPTPAY is always false and the four listed channels always true. Any other channel, null
     * included, follows the merchant's scan_type through isQuickPay.
     */
    public boolean isBsC(PayChannel channel) {
        if (channel == PayChannel.PROMPTPAY) {
            return false;
        }

        if (channel == PayChannel.TRUEMONEY || channel == PayChannel.LINEPAY || channel == PayChannel.AIRPAY
                || channel == PayChannel.ALIPAYPLUS) {
            // 枚举了的渠道固定为B扫C
            return true;
        }

        return isQuickPay();
    }

    public boolean isUseCoupon() {
        // Reads a top-level login field, so it has no hasMchInfo guard.
        return "Y".equalsIgnoreCase(LoginManager.getInstance().getLoginResult().can_use_coupon_cancellation);
    }

    public boolean isMerchantRemark(Country currency) {
        // Since && binds tighter than ||, collection remark must be on and also either CN with its
        // merchant remark or TH with its wallet remark. Every other country gives false.
        return LoginManager.getInstance().isCollectionRemark() && (currency == Country.CN && LoginManager.getInstance().isCnMerchantRemark() ||
                currency == Country.TH && LoginManager.getInstance().isThWalletRemark());
    }

    public boolean isOnline() {
        if (LoginManager.getInstance().hasMchInfo()) {
            return "online".equalsIgnoreCase(LoginManager.getInstance().getLoginResult().mch_info.business_mode);
        } else {
            return false;
        }
    }

    public boolean isCentral() {
        if (LoginManager.getInstance().hasMchInfo()) {
            return "Y".equalsIgnoreCase(LoginManager.getInstance().getLoginResult().mch_info.is_central_mch);
        }
        return false;
    }

    public boolean isHideUnSupportThPayment() {
        String value = LoginManager.getInstance().getLoginResult().display_opened_thai_wallet_logo;
        return "Y".equalsIgnoreCase(value);
    }

    public boolean isParentMerchant() {
        if (LoginManager.getInstance().hasMchInfo()) {
            return "Y".equalsIgnoreCase(LoginManager.getInstance().getLoginResult().mch_info.is_master_mch);
        }
        return false;
    }

    public boolean isPromptPay2Channel(PayChannel channel) {
        // True only for PROMPTPAY when the login reports PROMPTPAY2 opened.
        return channel == PayChannel.PROMPTPAY && LoginManager.getInstance().channelOpened(PayChannel.PROMPTPAY2);
    }

    private static class Holder {
        private static MchConfig instance = new MchConfig();
    }
}
