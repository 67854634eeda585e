package com.gardazo.ksherpospay.utils;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.network.entity.RefundMode;

/**
 * The signed-in session: the login reply saved in Pref "login_data", plus the operator settings
 * kept in Pref. getLoginResult is never null; before a login its fields are empty.
 */
public class LoginManager {

    /**
     * Operators with this rule (role) id manage the shop; the others are cashiers.
     */
    private static final int RULE_MANAGER = 1;

    /**
     * Created when the class loads; one session per process.
     */
    private static final LoginManager sInstance = new LoginManager();

    /**
     * Volatile so a result replaced by init on one thread is seen on others; starts empty so it is
     * never null.
     */
    private volatile LoginResult mLoginResult = new LoginResult("{}");

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Re-reads the login reply that LoginActivity or MainActivity saved; with none saved the
     * result is an empty object, so there is nothing to parse.
     */
    public void init() {
        String loginData = Pref.getString(Application.getInstance(), "login_data", "");
        // A missing value reads as "", which becomes "{}".
        mLoginResult = new LoginResult(loginData.isEmpty() ? "{}" : loginData);
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    public boolean hasMchInfo() {
        // Every merchant getter checks this first, since mch_info is null when the login reply had
        // none.
        return mLoginResult.mch_info != null;
    }

    public String getOperatorId() {
        return mLoginResult.operator_id;
    }

    public String getOperatorName() {
        return mLoginResult.operator_name;
    }

    /**
     * The account the operator signed in with.
     */
    public String getOperatorMobile() {
        // Read from Pref, not the login reply, so it keeps the last account typed.
        return Pref.getString(Application.getInstance(), "last_account", "");
    }

    public String getMerchId() {
        return hasMchInfo() ? mLoginResult.mch_info.mch_id : "";
    }

    public String getMerchName() {
        return hasMchInfo() ? mLoginResult.mch_info.mch_name : "";
    }

    public int getRuleId() {
        return mLoginResult.rule_id;
    }

    public boolean isManager() {
        return mLoginResult.rule_id == RULE_MANAGER;
    }

    public boolean isNeedModifyPassword() {
        return isYes(mLoginResult.force_modify_password);
    }

    public boolean isAllowRemotePay() {
        return hasMchInfo() && mLoginResult.mch_info.allow_remote_pay;
    }

    public boolean isDisplayRMB() {
        return hasMchInfo() && mLoginResult.mch_info.wechat_display_rmb;
    }

    /**
     * The channel is offered in the merchant's country.
     */
    public boolean channelSupport(PayChannel channel) {
        // Keys are compared with the enum's toString.
        return hasMchInfo() && mLoginResult.mch_info.country_support_channel.containsKey(channel.toString());
    }

    /**
     * The merchant has signed up for the channel.
     */
    public boolean channelOpened(PayChannel channel) {
        return hasMchInfo() && mLoginResult.mch_info.mch_support_channel.containsKey(channel.toString());
    }

    public boolean alipayPlusOpened() {
        return channelOpened(PayChannel.ALIPAYPLUS);
    }

    /**
     * Takes the remit rates of the latest payment; missing ones (NaN) keep the old values.
     */
    public void setRate(double mchToCash, double channelToCash) {
        // Kept only in memory; init restores the rates saved with the login reply.
        if (mchToCash > 0) {
            mLoginResult.mch_to_cash = mchToCash;
        }
        if (channelToCash > 0) {
            mLoginResult.channel_to_cash = channelToCash;
        }
    }

    public boolean isOneQrcode() {
        // Both must hold: the login allows one QR and the saved switch is on.
        return mLoginResult.canset_one_qrcode && isPrefOn("one_qrcode");
    }

    public boolean isNeedPosNo() {
        return mLoginResult.canset_pos_no && isPrefOn("pos_no");
    }

    /**
     * An unknown mode allows no refunds.
     */
    public RefundMode getRefundMode() {
        if (hasMchInfo()) {
            for (RefundMode mode : RefundMode.values()) {
                // Matches the server's text against each mode's toString.
                if (mode.toString().equals(mLoginResult.mch_info.refund_mode)) {
                    return mode;
                }
            }
        }
        return RefundMode.NOT;
    }

    public boolean isCollectionRemark() {
        return isPrefOn("collection_remark");
    }

    public boolean isThWalletRemark() {
        return isPrefOn("th_wallet_remark_enable");
    }

    /**
     * The merchant (not the customer) writes the remark of CN wallet payments.
     */
    public boolean isCnMerchantRemark() {
        // A value never set reads as REMARK_NONE.
        return Pref.REMARK_MERCHANT.equals(Pref.getString(Application.getInstance(), "consumer_remark_enable", Pref.REMARK_NONE));
    }

    public boolean bannerEnable() {
        return mLoginResult.reward_ad;
    }

    /**
     * The order tiles (check code, order records) have no switch in the login data, so in-store
     * merchants always see them; the dishes menu items are removed by MainActivity on their own.
     */
    public boolean isShowOrders() {
        return true;
    }

    /**
     * Merchant-wide switch; cashiers also need the manager's "pre_auth_cashier_enable".
     */
    public boolean isAlipayPreauthEnable() {
        return hasMchInfo() && isYes(mLoginResult.mch_info.enable_alipay_preauth)
                && (isManager() || isPrefOn("pre_auth_cashier_enable"));
    }

    private static boolean isYes(String value) {
        // The server sends "1" or "Y" for yes; anything else, null included, is no.
        return "1".equals(value) || "Y".equals(value);
    }

    /**
     * Settings are saved as "1"/"0" strings or as booleans, which read back as "1"/"0" too.
     */
    private static boolean isPrefOn(String key) {
        // A key never saved reads as disabled.
        return Pref.STATE_ENABLE.equals(Pref.getString(Application.getInstance(), key, Pref.STATE_DISABLE));
    }
}
