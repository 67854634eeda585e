package com.gardazo.ksherpospay;

import android.text.TextUtils;

import com.gardazo.ksherpospay.activity.base.LocaleHelper;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;

/**
 * Server addresses and a little process-wide state. Every host (API, pay, web, shop,
 * master-merchant, registration) is the one setting "ksher.host".
 */
public final class Constants {

    /**
     * The order being shown on this device; pushes about it are not announced again.
     */
    public static String CURRENT_KSHER_ORDER_NO = "";
    /**
     * The day (yyyy-MM-dd) picked on the transaction page, printed on summary receipts.
     */
    public static String TRANSACTION_VIEW_DATE = "";

    /**
     * Used only when the system property "ksher.host" is unset.
     */
    private static final String DEFAULT_HOST = "https://test-api.example";

    private Constants() {
    }

    private static String host() {
        // Read on every call, so a changed property applies to every URL built afterwards.
        return System.getProperty("ksher.host", DEFAULT_HOST);
    }

    public static String getApiHost() {
        return host();
    }

    public static String getMchRegHost() {
        return host();
    }

    public static String URL_API_POS() {
        return host() + "/";
    }

    public static String URL_API_PAY() {
        return host() + "/";
    }

    public static String getFullUrl(String path) {
        // A path with or without a leading slash gets exactly one, e.g. "a/b" and "/a/b" both give
        // host + "/a/b".
        return host() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * H5 pages, in the app language.
     */
    public static String getWebFullUrl(String path) {
        return urlWithLang(getFullUrl(path));
    }

    public static String getShopFullUrl(String path) {
        return getWebFullUrl(path);
    }

    public static String getMasterMchFullUrl(String tab) {
        return getWebFullUrl("KsherBoss/master_mch/" + tab + "?mch_id=" + LoginManager.getInstance().getMerchId());
    }

    /**
     * Without the app's header the page draws its own bar ("navbar=h5", see WebActivity.show).
     */
    public static String getSettlementUrl(String page, boolean appHeader) {
        String url = getWebFullUrl("KsherBoss/settlement/" + page + "?mch_id=" + LoginManager.getInstance().getMerchId());
        // "&" is right here, because getWebFullUrl always returns a query carrying mch_id and
        // lang.
        return appHeader ? url : url + "&navbar=h5";
    }

    public static String getInviteUrl() {
        return getWebFullUrl("KsherBoss/invite?mch_id=" + LoginManager.getInstance().getMerchId()
                + "&operator_id=" + LoginManager.getInstance().getOperatorId());
    }

    public static String getNetworkErrorHtml() {
        return "file:///android_asset/network_error.html";
    }

    public static String getCookieUrl() {
        return getFullUrl("/KsherBoss/cookie");
    }

    public static String urlWithLang(String url) {
        // The separator follows the existing query, e.g. "x" gives "x?lang=..." and "x?a=1" gives
        // "x?a=1&lang=...".
        return url + (url.contains("?") ? "&" : "?") + "lang=" + LocaleHelper.getLang(Application.getInstance());
    }

    public static String urlContainsClientType(String url) {
        // The parameter is added only when absent, so a second call returns the URL unchanged.
        return url.contains("client_type=") ? url : url + (url.contains("?") ? "&" : "?") + "client_type=android";
    }

    /**
     * Japan is the merchant's region, told by its currency (JPY).
     */
    public static boolean isJapan() {
        return Language.getInstance().getRegion() == Language.Region.JP;
    }

    public static void clearCache() {
        Pref.clear();
        // Resetting it means no order counts as shown, so a push about the previous order is
        // announced again.
        CURRENT_KSHER_ORDER_NO = "";
    }

    /**
     * The POS number PaySuccessActivity puts in front of an order number, e.g. "P01|A123" gives
     * "P01"; "" when there is none.
     */
    public static String getPosNo(String orderNo) {
        // Null, empty or no '|' gives ""; a leading '|' also gives "", e.g. "|A123".
        if (TextUtils.isEmpty(orderNo) || orderNo.indexOf('|') < 0) {
            return "";
        }
        return orderNo.substring(0, orderNo.indexOf('|'));
    }
}
