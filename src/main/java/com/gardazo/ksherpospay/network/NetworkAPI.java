/*
 * Builds and sends the app's HTTP calls for payments, pre-authorization, coupons, device login and
 * per-merchant settings, all through one shared OkHttp client. Each public method puts together
 * form fields or a query string, joins a path to a base URL from Constants, passes it through
 * Constants.urlWithLang, and enqueues the call without waiting. Results reach the caller's
 * NetworkCallback through one of two adapters: CallbackProxy checks the response with SignUtils
 * and can log the user out, while CallbackProxyNoCheckSign passes the raw body on. Methods that
 * create a payment or freeze make the merchant order number on the device and return it at once.
 * Shared state is the singleton client, a cookie jar that reads the session from preferences, and
 * version strings fixed in the constructor; the merchant app id and fee type are read from the
 * current login result on every call.
 */
package com.gardazo.ksherpospay.network;

import android.os.Build;
import android.text.TextUtils;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.coupon.data.CouponCheckReq;
import com.gardazo.ksherpospay.coupon.data.CouponReq;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.network.entity.RemoteCollectionData;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.network.sign.SignUtils;
import com.gardazo.ksherpospay.preauth.entity.AuthData;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.RemarkUtil;
import com.gardazo.ksherpospay.utils.DeviceIDUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.ksher.ksherboss.pro.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkAPI {

    public static final String TAG = "NetworkAPI";

    /**
     * Timeouts are in seconds and are applied to the single client in the constructor, so every
     * request from this class waits at most 20 s to connect, 20 s per read and 20 s per write.
     */
    public static final int CONNECT_TIMEOUT = 20;
    public static final int READ_TIMEOUT = 20;
    public static final int WRITE_TIMEOUT = 20;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * appVersion is the name with an "android" prefix and is sent as "version" by the payment
     * calls; appVersionName is the bare name used by getCommonBody. The pre-authorization calls
     * build their own "edc" string instead.
     */
    private String appVersion = "";
    private String appVersionName = "";

    private MyCookieJar mCookieJar;

    /**
     * One client serves every request, so all calls share its connection pool and the cookie jar
     * below.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Runs once, on the first getInstance() call, and reads the version name through
     * Application.getInstance(), so the Application object must already exist by then.
     */
    private NetworkAPI() {
        mCookieJar = new MyCookieJar();
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(mCookieJar)
                .build();
        appVersionName = VersionUtils.getVersionName(Application.getInstance());
        appVersion = "android" + appVersionName;
    }

    /**
     * Holder-class idiom: the JVM creates the instance lazily, the first time getInstance touches
     * Holder, and class initialization makes that creation thread-safe without locks.
     */
    private static class Holder {
        private static NetworkAPI instance = new NetworkAPI();
    }

    public static NetworkAPI getInstance() {
        return Holder.instance;
    }

    /**
     * Paths without a leading slash are appended to URL_API_POS() or URL_API_PAY() by plain
     * concatenation; most slash-prefixed paths go through Constants.getFullUrl, while
     * METHOD_UPDATE_MCH_ORDER_NO is appended to URL_API_POS().
     */
    private static final String METHOD_KSHERBOSS_INIT = "KsherBoss/ksherboss_init";
    private static final String METHOD_GET_CONFIG = "KsherBoss/getConfig";
    private static final String METHOD_GET_SETTING= "KsherBoss/get_setting";
    private static final String METHOD_PUT_SETTING= "KsherBoss/put_setting";
    private static final String METHOD_QUICK_PAY_EDC = "quick_pay_edc";
    private static final String METHOD_JSAPI_PAY = "jsapi_pay_for_edc";
    private static final String METHOD_NATIVE_PAY = "native_pay_edc";
    private static final String METHOD_ORDER_QUERY = "order_query_edc_by_order_code";
    private static final String METHOD_ORDER_CLOSE = "order_close_edc";
    private static final String METHOD_INVITE_PAY = "invite_pay_for_ksherboss";
    private static final String METHOD_GET_MDR_INFO = "/ksherboss/get_mdr_info";
    private static final String METHOD_VERIFY_SESSION = "verify_session";
    private static final String METHOD_REMOTE_LINK = "KsherBoss/generate_remote_link";
    private static final String METHOD_BARCODE_FREEZE = "/KsherPayPreAuth/barcode_freeze_edc";
    private static final String METHOD_UNFREEZE = "/KsherPayPreAuth/unfreeze_edc";
    private static final String METHOD_TRADE_PAY = "/KsherPayPreAuth/trade_pay_edc";
    private static final String METHOD_AUTH_QUERY = "/KsherPayPreAuth/auth_query_edc";
    private static final String METHOD_UPDATE_MCH_ORDER_NO = "/ksherboss/update_mch_order_no_jp";
    private static final String METHOD_COUPON_CHECK = "Coupon/check";
    private static final String METHOD_COUPON_USE = "Coupon/use";

    private static final String METHOD_REMOTE_QR_CODE = "KsherBoss/get_remote_qr_code";

    /**
     * Fallbacks returned by getAppId and getFeeType when there is no login result or its merchant
     * info lacks the field.
     */
    private static final String PARAM_APP_ID = "APP_ID_PLACEHOLDER";
    private static final String PARAM_FEE_TYPE = "THB";

    /**
     * Sends only the common fields from getCommonBody. The reply goes through CallbackProxy, so it
     * must pass the SignUtils check before onSuccess is called.
     */
    public void getConfig(NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = getCommonBody();
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_GET_CONFIG)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * The total arrives as a string, is parsed by StringUtil.getDouble and then passed through
     * Util.Yuan2Fen, the same conversion the other payment calls use. The reply is handed over
     * unchecked through CallbackProxyNoCheckSign.
     */
    public void generateRemoteLink(RemoteCollectionData remoteCollectionData,NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("remote_order_no", remoteCollectionData.getMerchantOrderNo())
                    .add("amount", Util.Yuan2Fen(StringUtil.getDouble(remoteCollectionData.getTotalAmount())) + "")
                    .add("fee_type", getFeeType())
                    .add("m_remark", remoteCollectionData.getRemarkMerchant())
                    .add("c_remark", remoteCollectionData.getRemarkCustomer())
                    .add("instal_fee_payer_merchant_channel_list", remoteCollectionData.getInstal_fee_payer_merchant_channel_list());
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_REMOTE_LINK)).post(body).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * Barcode payment: authCode is the code scanned from the customer. The order number is chosen
     * by makeOrderNoFitCentral, so its format depends on MchConfig's central setting.
     */
    public String quickPayEdc(PayChannel channel, double amount, String authCode, NetworkCallback callback) {
        // The order number is made before the request is built so the same value goes into
        // "mch_order_no" and is returned to the caller.
        String orderNo = makeOrderNoFitCentral(channel, amount);
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            // nonce_str and time_stamp are made fresh for each call, so two requests never share
            // them unless they run within the same second and the random string repeats. Remarks
            // are read from RemarkUtil at send time.
            builder = new FormBody.Builder()
                    .add("nonce_str", SignUtils.randomStr())
                    .add("auth_code", authCode)
                    .add("total_fee", Util.Yuan2Fen(amount) + "")
                    .add("fee_type", getFeeType())
                    .add("channel", channel.toString())
                    .add("mch_order_no", orderNo)
                    .add("product", "")
                    .add("attach", NetUtil.getNetTypeString(NetUtil.getNetType(Application.getInstance())))
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("limit_pay", "")
                    .add("appid", getAppId())
                    .add("version", appVersion)
                    .add("time_stamp", timeStamp())
                    .add("consumer_remark", RemarkUtil.getInstance().getRemarkCustomer())
                    .add("merchant_remark", RemarkUtil.getInstance().getRemarkMerchant());

            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Payment calls use the URL_API_PAY() base, not URL_API_POS().
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_PAY() + METHOD_QUICK_PAY_EDC)).post(body).build(),
                new CallbackProxy(callback));

        // Returned as soon as the call is enqueued, before any response, so the caller has the
        // number for orderQueryEdc or orderCloseEdc even if the request fails.
        return orderNo;
    }

    /**
     * Looks up one order by the three identifiers the caller holds; all three are sent side by
     * side, and the reply is sign-checked by CallbackProxy.
     */
    public void orderQueryEdc(PayChannel channel, String mchOrderNo, String ksherOrderNo, String channelOrderNo, NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("nonce_str", SignUtils.randomStr())
                    .add("channel", channel.toString())
                    .add("mch_order_no", mchOrderNo)
                    .add("ksher_order_no", ksherOrderNo)
                    .add("channel_order_no", channelOrderNo)
                    .add("appid", getAppId())
                    .add("version", appVersion)
                    .add("time_stamp", timeStamp());

            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_PAY() + METHOD_ORDER_QUERY)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * Unlike quickPayEdc and jsapiPayEdc, this always uses makeOrderNo, whatever the central
     * setting. The caller's title is sent in "product", while the separate "paypage_title" field
     * is sent empty.
     */
    public String invitePay(PayChannel channel, double amount, String paypageTitle, NetworkCallback callback) {
        String orderNo = makeOrderNo();
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("nonce_str", SignUtils.randomStr())
                    .add("total_fee", Util.Yuan2Fen(amount) + "")
                    .add("fee_type", getFeeType())
                    .add("channel", channel.toString())
                    .add("mch_order_no", orderNo)
                    .add("attach", NetUtil.getNetTypeString(NetUtil.getNetType(Application.getInstance())))
                    .add("product", paypageTitle)
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("appid", getAppId())
                    .add("version", appVersion)
                    .add("time_stamp", timeStamp())
                    .add("redirect_url", "")
                    .add("notify_url", "")
                    .add("paypage_title", "");
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_PAY() + METHOD_INVITE_PAY)).post(body).build(),
                new CallbackProxy(callback));

        return orderNo;
    }

    /**
     * Creates a QR or redirect style payment and returns its order number, made by
     * makeOrderNoFitCentral.
     */
    public String jsapiPayEdc(PayChannel channel, double amount, NetworkCallback callback) {
        String orderNo = makeOrderNoFitCentral(channel, amount);
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("nonce_str", SignUtils.randomStr())
                    .add("total_fee", Util.Yuan2Fen(amount) + "")
                    .add("fee_type", getFeeType())
                    .add("channel", channel.toString())
                    .add("mch_order_no", orderNo)
                    .add("attach", NetUtil.getNetTypeString(NetUtil.getNetType(Application.getInstance())))
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("appid", getAppId())
                    .add("version", appVersion)
                    .add("time_stamp", timeStamp())
                    .add("redirect_url", "")
                    .add("paypage_title", "")
                    .add("consumer_remark", RemarkUtil.getInstance().getRemarkCustomer())
                    .add("merchant_remark", RemarkUtil.getInstance().getRemarkMerchant());
            // Added after the chained calls on the same builder, so it ends up as the last form
            // field.
            builder.add("expire_time", "900");
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The endpoint depends on the channel: PayChannel.PROMPTPAY goes to METHOD_NATIVE_PAY and
        // every other channel to METHOD_JSAPI_PAY, with the same form body.
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_PAY() + (channel == PayChannel.PROMPTPAY ? METHOD_NATIVE_PAY : METHOD_JSAPI_PAY))).post(body).build(),
                new CallbackProxy(callback));

        return orderNo;
    }

    /**
     * Closes an order found by the same three identifiers orderQueryEdc takes. Field order differs
     * from the other calls, and a fixed "sign" field is added here only.
     */
    public void orderCloseEdc(PayChannel channel, String mchOrderNo, String ksherOrderNo, String channelOrderNo, NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("version", appVersion)
                    .add("time_stamp", timeStamp())
                    .add("appid", getAppId())
                    .add("nonce_str", SignUtils.randomStr())
                    .add("channel", channel.toString())
                    .add("mch_order_no", mchOrderNo)
                    .add("ksher_order_no", ksherOrderNo)
                    .add("channel_order_no", channelOrderNo)
                    .add("sign", "0000000");

            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_PAY() + METHOD_ORDER_CLOSE)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * Sends the app id, channel and amount as the server's local_* fields; the amount passes
     * through Util.Yuan2Fen like the payment calls.
     */
    public void getMdrInfo(PayChannel channel, double amount, NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("mch_appid", getAppId())
                    .add("channel_id", channel.toString())
                    .add("local_total_fee", Util.Yuan2Fen(amount) + "")
                    .add("local_fee_type", getFeeType());
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This call uses Constants.getFullUrl rather than one of the URL_API_* bases.
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl(METHOD_GET_MDR_INFO))).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * The request has no body, so OkHttp's Request.Builder sends it as a GET; device id and push
     * id travel in the query string, joined by plain concatenation.
     */
    public void initDevice(String pushId, NetworkCallback callback) {
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_KSHERBOSS_INIT + "?device_id=" + DeviceIDUtils.getSN() + "&push_id=" + pushId)).build(),
                new CallbackProxy(callback));
    }

    /**
     * Adds the login fields to the common body. The reply is sign-checked; this class never stores
     * a session from it, as MyCookieJar only reads the session value from preferences.
     */
    public void loginFromAndroid(String username, String password, String pushId, NetworkCallback callback) {
        FormBody body = getCommonBody()
                .add("mobile", username)
                .add("password", password)
                .add("push_id", pushId)
                .add("device_id", DeviceIDUtils.getSN())
                .add("device", getDeviceInfo())
                .build();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl("/KsherBoss/loginFromAndroid"))).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * Sends the push and device ids with the common fields so the server can tell which device is
     * logging out.
     */
    public void logoutFromAndroid(String pushId, NetworkCallback callback) {
        FormBody body = getCommonBody()
                .add("push_id", pushId)
                .add("device_id", DeviceIDUtils.getSN())
                .build();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl("/KsherBoss/logoutFromAndroid"))).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * GET variant: code and amount go in the query string, the amount after Util.Yuan2Fen. The
     * reply is not sign-checked.
     */
    public void couponCheck(String code, double amount, NetworkCallback callback) {
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_COUPON_CHECK + "?code=" + code + "&amount=" + Util.Yuan2Fen(amount))).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * total_fee is sent exactly as the request object holds it, with no conversion, unlike
     * couponUse(CouponReq), which passes the value through Util.Yuan2Fen first. The language field
     * is fixed to "en".
     */
    public void couponCheck(CouponCheckReq req, NetworkCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("saas_app_id", req.saas_app_id)
                .add("lang", "en")
                .add("coupon_code", req.coupon_code)
                .add("total_fee", req.total_fee + "")
                .add("total_fee_type", getInstance().getFeeType())
                .add("is_coupon_total_fee", req.is_coupon_total_fee + "")
                .add("is_check_total_fee", req.is_check_total_fee + "")
                .build();
        // Posts to the v2 check path with an explicit form-urlencoded Content-Type header on top
        // of the one FormBody carries.
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl("/Coupon/check_v2")))
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .post(body).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    public void couponUse(CouponReq req, NetworkCallback callback) {
        // Converted once and reused as the "total_fee" string.
        long totalFeeFen = Util.Yuan2Fen(req.total_fee);
        FormBody body = new FormBody.Builder()
                .add("lang", "en")
                .add("saas_app_id", req.saas_app_id)
                .add("coupon_code", req.coupon_code)
                .add("total_fee", totalFeeFen + "")
                .add("total_fee_type", getInstance().getFeeType())
                .add("mch_order_no", req.mch_order_no)
                .add("device_no", req.device_no)
                .add("device_app", req.device_app)
                .add("is_coupon_total_fee", req.is_coupon_total_fee + "")
                .build();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl("/Coupon/use_v2"))).post(body).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * The coupon codes arrive as one string and are sent unchanged in "code_arr"; the caller
     * decides its format.
     */
    public void couponUse_v3(String orderNo, String couponCodeArr, NetworkCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("lang", "en")
                .add("order_no", orderNo)
                .add("code_arr", couponCodeArr)
                .build();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl("/Coupon/use_coupon_v3"))).post(body).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * Like couponCheck(String, double, ...), the amount is sent in minor units. For example, 12.99
     * is sent as 1299.
     */
    public void couponUse(String code, double amount, String orderNo, NetworkCallback callback) {
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_COUPON_USE + "?code=" + code + "&amount=" + Util.Yuan2Fen(amount) + "&order_no=" + orderNo)).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * Merchant and operator ids go in the query string while the key and value go in the form
     * body; the reply is sign-checked.
     */
    public void putSetting(String mchId, String operatorId, String key, String value, NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("key", key)
                    .add("value", value);
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_PUT_SETTING + "?mch_id=" + mchId + "&operator_id=" + operatorId)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * Despite the name this is a POST, with the key in the body and the ids in the query string,
     * mirroring putSetting.
     */
    public void getSetting(String mchId, String operatorId, String key, NetworkCallback callback) {
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("key", key);
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_GET_SETTING + "?mch_id=" + mchId + "&operator_id=" + operatorId)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * Uses CallbackProxy, so a SESSION_EXPIRED result both reports an error and calls Util.logout.
     */
    public void verifySession(NetworkCallback callback) {
        FormBody body = getCommonBody()
                .add("device_id", DeviceIDUtils.getSN())
                .build();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_VERIFY_SESSION)).post(body).build(),
                new CallbackProxy(callback));
    }

    /**
     * GET with both numbers concatenated into the query string; the reply is passed on without the
     * sign check.
     */
    public void updateMchOrderNo(String ksherOrderNo, String posNo, NetworkCallback callback) {
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_UPDATE_MCH_ORDER_NO + "?ksher_order_no=" + ksherOrderNo + "&pos_no=" + posNo)).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * Pre-authorization freeze by scanned code. The request number is "RN" followed by the order
     * number, so both identifiers come from the same makeOrderNo call. Version is "edc" plus a
     * freshly read version name, not appVersion, and the channel is fixed.
     */
    public String barcodeFreeze(String authCode, double amount, NetworkCallback callback) {
        String orderNo = makeOrderNo();
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("nonce_str", SignUtils.randomStr())
                    .add("amount", Util.Yuan2Fen(amount) + "")
                    .add("fee_type", getFeeType())
                    .add("mch_order_no", orderNo)
                    .add("mch_request_no", "RN" + orderNo)
                    .add("attach", getAttachString())
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("appid", getAppId())
                    .add("auth_code", authCode)
                    .add("channel", "alipay")
                    .add("limit_pay", "")
                    .add("version", "edc" + VersionUtils.getVersionName(Application.getInstance()))
                    .add("time_stamp", timeStamp())
                    .add("notify_url", "")
                    .add("pay_timeout", "")
                    .add("payee_logon_id", "")
                    .add("payee_user_id", "")
                    .add("product", "");
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Pre-authorization paths are slash-prefixed and resolved with Constants.getFullUrl.
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl(METHOD_BARCODE_FREEZE))).post(body).build(),
                new CallbackProxy(callback));
        return orderNo;
    }

    /**
     * Releases a frozen amount. The fresh order number is used only inside "mch_request_no" and is
     * what the method returns. A null or empty preauth number is sent as an empty string, so a
     * null never reaches FormBody.Builder.add.
     */
    public String unFreeze(double amount, AuthData authData, NetworkCallback callback) {
        String orderNo = makeOrderNo();
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("appid", getAppId())
                    .add("attach", getAttachString())
                    .add("auth_no", !TextUtils.isEmpty(authData.alipay_preauth_no) ? authData.alipay_preauth_no : "")
                    .add("channel", "alipay")
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("mch_request_no", "RN" + orderNo)
                    .add("nonce_str", SignUtils.randomStr())
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("version", "edc" + VersionUtils.getVersionName(Application.getInstance()))
                    .add("amount", Util.Yuan2Fen(amount) + "")
                    .add("fee_type", getFeeType());
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl(METHOD_UNFREEZE))).post(body).build(),
                new CallbackProxy(callback));
        return orderNo;
    }

    /**
     * Turns a pre-authorization into a payment; the new order number goes in "mch_order_no" and is
     * returned. Empty-string defaults for the auth number work as in unFreeze.
     */
    public String tradePay(double amount, AuthData authData, NetworkCallback callback) {
        String orderNo = makeOrderNo();
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("appid", getAppId())
                    .add("attach", getAttachString())
                    .add("auth_no", !TextUtils.isEmpty(authData.alipay_preauth_no) ? authData.alipay_preauth_no : "")
                    .add("channel", "alipay")
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("fee_type", getFeeType())
                    .add("mch_order_no", orderNo)
                    .add("nonce_str", SignUtils.randomStr())
                    .add("product", "")
                    .add("operator_id", LoginManager.getInstance().getOperatorId())
                    .add("version", "edc" + VersionUtils.getVersionName(Application.getInstance()))
                    .add("total_fee", Util.Yuan2Fen(amount) + "");
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl(METHOD_TRADE_PAY))).post(body).build(),
                new CallbackProxy(callback));
        return orderNo;
    }

    /**
     * Queries a freeze by the caller's mchOrderNo plus the identifiers in freezeResult, each
     * replaced by an empty string when null or empty. The returned number is newly generated and
     * is not the mchOrderNo sent in the body.
     */
    public String authQuery(String mchOrderNo, FreezeResult freezeResult, NetworkCallback callback) {
        String orderNo = makeOrderNo();
        FormBody.Builder builder = null;
        FormBody body = null;
        try {
            builder = new FormBody.Builder()
                    .add("appid", getAppId())
                    .add("auth_no", !TextUtils.isEmpty(freezeResult.auth_no) ? freezeResult.auth_no : "")
                    .add("channel", "alipay")
                    .add("channel_request_no", !TextUtils.isEmpty(freezeResult.channel_request_no) ? freezeResult.channel_request_no : "")
                    .add("device_id", DeviceIDUtils.getSN())
                    .add("fee_type", getFeeType())
                    .add("mch_order_no", mchOrderNo)
                    .add("ksher_order_no", !TextUtils.isEmpty(freezeResult.ksher_order_no) ? freezeResult.ksher_order_no : "")
                    .add("ksher_request_no", !TextUtils.isEmpty(freezeResult.ksher_request_no) ? freezeResult.ksher_request_no : "")
                    .add("nonce_str", SignUtils.randomStr())
                    .add("version", "edc" + VersionUtils.getVersionName(Application.getInstance()));
            body = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.getFullUrl(METHOD_AUTH_QUERY))).post(body).build(),
                new CallbackProxy(callback));
        return orderNo;
    }

    // 获取 Remote Pay二维码信息
    public void getRemoteQrCode(NetworkCallback callback) {
        String mchId = LoginManager.getInstance().getMerchId();
        // A manager asks with operator id "0"; anyone else sends their own operator id.
        String operatorId = LoginManager.getInstance().isManager() ? "0" : LoginManager.getInstance().getOperatorId();
        exeRequest(new Request.Builder().url(Constants.urlWithLang(Constants.URL_API_POS() + METHOD_REMOTE_QR_CODE + "?mch_id=" + mchId + "&operator_id=" + operatorId)).build(),
                new CallbackProxyNoCheckSign(callback));
    }

    /**
     * Network type of the device as text, the same value the payment calls put directly into
     * "attach".
     */
    private static String getAttachString() {
        return NetUtil.getNetTypeString(NetUtil.getNetType(Application.getInstance()));
    }

    /**
     * Enqueues and returns at once. OkHttp runs the callback on one of its own background threads,
     * so NetworkCallback methods must not touch UI views without switching threads.
     */
    private void exeRequest(Request request, Callback callback) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Renders a form body as a JSON-like string for display or logging; names and values stay in
     * their form-encoded form. For fields a=1 and b=2 it yields body: {"a":"1","b":"2"}. Any body
     * that is not a FormBody, including none, gives an empty string.
     */
    public static String getBodyText(Request request) {
        StringBuilder builder = new StringBuilder();
        String result;
        if (request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            for (int i = 0; i < formBody.size(); i++) {
                builder.append("\"");
                builder.append(formBody.encodedName(i));
                builder.append("\":\"");
                builder.append(formBody.encodedValue(i));
                builder.append("\",");
            }
            // Drops the comma after the last pair so the text closes cleanly.
            builder.delete(builder.length() - 1, builder.length());
            result = "body: {" + builder.toString() + "}";
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Fields shared by the session calls: app name, platform, version name under both "ver" and
     * "version", device model, SDK level and a timestamp. It returns the builder, so callers can
     * add their own fields before build().
     */
    private FormBody.Builder getCommonBody() {
        return new FormBody.Builder()
                .add("app_name", "KBP")
                .add("app_name_update", "KBP")
                .add("platform_update", "android")
                .add("ver", appVersionName)
                .add("version", appVersionName)
                .add("model", Build.MODEL)
                .add("os", String.valueOf(Build.VERSION.SDK_INT))
                .add("time_stamp", timeStamp());
    }

    /**
     * A new SimpleDateFormat is made for each call because the class is not thread-safe, and
     * callers run on any thread. The 14-digit result uses the device's default time zone.
     */
    private String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Makes a 17-digit millisecond timestamp, plus a device suffix outside Japan mode.
     */
    public static String makeOrderNo() {
        Date date = new Date(System.currentTimeMillis());
        if (Constants.isJapan()) {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
        } else {
            String devSN = DeviceIDUtils.getSN();
            // Takes the last three serial characters, for example "ABC12345" gives "345". A serial
            // of three characters or fewer, "123" included, gives "000". The non-Japan number is
            // then 20 characters long, so two devices ordering in the same millisecond still
            // differ if their serial endings differ.
            String devSNHalf = devSN.length() > 3 ? devSN.substring(devSN.length() - 3, devSN.length()) : "000";
            return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date) + devSNHalf;
        }
    }

    /**
     * In central mode the number packs channel, time, device and amount into one string; otherwise
     * it falls back to makeOrderNo.
     */
    public static String makeOrderNoFitCentral(PayChannel channel, double amount) {
        if (MchConfig.getInstance().isCentral()) {
            Date date = new Date(System.currentTimeMillis());
            String devSN = DeviceIDUtils.getSN();
            // Two serial characters here instead of three; a serial of two characters or fewer
            // gives "00".
            String devSNHalf = devSN.length() > 2 ? devSN.substring(devSN.length() - 2, devSN.length()) : "00";
            String dateStr = new SimpleDateFormat("yyMMddHHmmss").format(date);
            // The amount is rendered with exactly two decimals and a period in every locale, so
            // split always yields an integer part and a fraction part. The integer part is
            // zero-padded to six digits, and seven or more digits simply lengthen the string.
            String[] split = String.format(Locale.US, "%.2f", amount).split("\\.");
            // Worked example: amount 12.5 formats as "12.50", splits into "12" and "50", and
            // becomes "000012.50".
            String amountFitRule = String.format("%06d", StringUtil.getInt(split[0])) + "." + split[1];
            String channelStr = "00"; // any other channel
            // WECHAT maps to "01"'s neighbour "02", and ALIPAY to "01"; these two are the only
            // channels with their own code.
            if (channel == PayChannel.WECHAT) {
                channelStr = "02";
            } else if (channel == PayChannel.ALIPAY) {
                channelStr = "01";
            }
            // Layout is two channel digits, twelve time digits, two serial characters and the
            // amount. With ALIPAY, serial "…45" and 12.5 that is "01", the time, "45", then
            // "000012.50", 25 characters in total.
            return channelStr + dateStr + devSNHalf + amountFitRule;
        } else {
            return makeOrderNo();
        }
    }

    /**
     * Reads the login result on each call, so the value follows the current merchant and never
     * goes stale after a re-login.
     */
    public String getAppId() {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult == null || loginResult.mch_info == null || TextUtils.isEmpty(loginResult.mch_info.mch_appid)) {
            return PARAM_APP_ID;
        } else {
            return loginResult.mch_info.mch_appid;
        }
    }

    /**
     * Same lookup pattern as getAppId, for the merchant's price currency, falling back to
     * PARAM_FEE_TYPE.
     */
    public String getFeeType() {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult == null || loginResult.mch_info == null || TextUtils.isEmpty(loginResult.mch_info.price_fee_type)) {
            return PARAM_FEE_TYPE;
        } else {
            return loginResult.mch_info.price_fee_type;
        }
    }

    /**
     * Board, model and SDK level joined with underscores, for example board "b1", model "m2" and
     * SDK 29 give "b1_m2_Android_29".
     */
    public String getDeviceInfo() {
        return Build.BOARD + "_" + Build.MODEL + "_Android_" + Build.VERSION.SDK_INT;
    }

    /**
     * Supplies cookies to every request from this client. Only the session value stored under the
     * "cookies" preference key and a fixed marker are sent.
     */
    private class MyCookieJar implements CookieJar {

        /**
         * Cookies set by server responses are not kept; the session value comes only from
         * preferences.
         */
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            // Read on every request, so a session written to preferences takes effect on the next
            // call without rebuilding the client.
            String val = Pref.getString(Application.getInstance(), "cookies", "");
            if (!TextUtils.isEmpty(val)) {
                // The domain is set to the host of the request being made, so the cookie always
                // matches whichever base URL the call targets.
                Cookie cookie = new Cookie.Builder().name("webpy_session_id").value(val).domain(url.host()).build();
                cookies.add(cookie);
            }
            // Added to every request, with or without a session.
            Cookie fromEdcCookie = new Cookie.Builder().name("from_edc").value("1").domain(url.host()).build();
            cookies.add(fromEdcCookie);
            return cookies;
        }
    }

    /**
     * Adapter from OkHttp's Callback to NetworkCallback that accepts a body only after
     * SignUtils.checkResponseData approves it. A null mCallback is allowed: the checks still run
     * and the logout still happens.
     */
    class CallbackProxy implements Callback {

        NetworkCallback mCallback;

        public CallbackProxy(NetworkCallback callback) {
            mCallback = callback;
        }

        /**
         * Transport failures such as timeouts or refused connections report status -1 with the
         * exception text.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if (mCallback != null) {
                mCallback.onError(-1, e.toString());
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String resultStr = "";
            if (response.body() != null) {
                // The body can be read only once; the string is kept and used for both the check
                // and the callback. With no body the empty string is checked.
                resultStr = response.body().string();
            }
            // The HTTP status code plays no part here; only the body decides which branch runs.
            SignUtils.Result verifyResult = SignUtils.checkResponseData(resultStr);
            switch (verifyResult) {
                case SUCCESS:
                    if (mCallback != null) {
                        // Only this branch passes the real HTTP status; every error branch reports
                        // -1.
                        mCallback.onSuccess(response.code(), resultStr);
                    }
                    break;
                case JSON_ERROR:
                    if (mCallback != null) {
                        mCallback.onError(-1, resultStr);
                    }
                    break;
                // On a signature mismatch the body is not passed on; the caller gets a localized
                // message instead.
                case SIGN_ERROR:
                    if (mCallback != null) {
                        mCallback.onError(-1, Application.getInstance().getString(R.string.verify_sign_error));
                    }
                    break;
                case SESSION_EXPIRED:
                    if (mCallback != null) {
                        mCallback.onError(-1, Application.getInstance().getString(R.string.session_expired));
                    }
                    // Runs after the error is reported, so the caller sees the session message
                    // before the logout takes effect.
                    Util.logout(null, false);
                    break;
            }
        }
    }

    /**
     * Passes every HTTP response to onSuccess with its real status code and raw body, including
     * 4xx and 5xx replies; only transport failures reach onError.
     */
    class CallbackProxyNoCheckSign implements Callback {

        NetworkCallback mCallback;

        public CallbackProxyNoCheckSign(NetworkCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (mCallback != null) {
                mCallback.onError(-1, e.toString());
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String resultStr = "";
            if (response.body() != null) {
                resultStr = response.body().string();
            }
            if (mCallback != null) {
                mCallback.onSuccess(response.code(), resultStr);
            }
        }
    }

    /**
     * Callers get onSuccess with the HTTP status and body text, or onError with -1 and a message;
     * both are called on OkHttp's background thread.
     */
    public interface NetworkCallback {
        void onSuccess(int statusCode, String response);
        void onError(int statusCode, String errorMessage);
    }
}
