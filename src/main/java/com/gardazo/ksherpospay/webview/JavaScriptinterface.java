/*
 * Bridges JavaScript in a WebView to native Android actions such as receipt printing, navigation,
 * sharing, saving images, dialing and image upload. Each @JavascriptInterface method logs the
 * request and queues a Message carrying its string argument under EXTRA_TEXT to mHandler.
 * handleMessage then dispatches on the message code to the private helpers, so the work leaves the
 * WebView's bridge thread. Image picking spans several calls: pickImage stores a JS function name,
 * the host Activity forwards its result to onActivityResult, and the uploaded URL (or an empty
 * string on failure) is sent back to that function through callJS.
 */
package com.gardazo.ksherpospay.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import api.qcloud.COSHelper;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.activity.ContactActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.preauth.activity.PreAuthCaptureActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthReleaseActivity;
import com.gardazo.ksherpospay.tools.printer.DetailData;
import com.gardazo.ksherpospay.tools.printer.GpPrinter;
import com.gardazo.ksherpospay.tools.printer.PrintData;
import com.gardazo.ksherpospay.tools.printer.RefundData;
import com.gardazo.ksherpospay.tools.printer.SummaryData;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.utils.IntentUtil;
import com.gardazo.ksherpospay.utils.PathUtil;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.webview.data.CosReq;
import com.gardazo.ksherpospay.webview.data.PhoneReq;
import com.gardazo.ksherpospay.webview.data.ShareReq;
import com.google.gson.Gson;
import com.just.agentweb.JsAccessEntrace;
import com.just.agentweb.JsAccessEntraceImpl;
import com.ksher.ksherboss.pro.R;

import java.io.File;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The navigation, finish, logout, picker and QR-code paths cast the stored Context to Activity, so
 * the Context passed in must be an Activity for those bridge calls to work.
 */
public class JavaScriptinterface {

    public static final String NAME = "AndroidClient";
    private static final String TAG = "JavaScriptinterface";

    /**
     * Message codes that handleMessage switches on; every bridge method sends exactly one of them,
     * so each value must stay distinct from the other message codes.
     */
    private static final int MSG_PRINT_ORDER = 1000;
    private static final int MSG_LOGOUT = 1001;
    private static final int MSG_GOHOME = 1002;
    private static final int MSG_PRINT_REFUND = 1003;
    private static final int MSG_GO_BACK_URL = 1004;
    private static final int MSG_FINISH = 1005;
    private static final int MSG_PRINT_SUMMARY = 1006;
    private static final int MSG_PRINT_DETAIL = 1007;
    private static final int MSG_GO_SERVICE = 1008;
    private static final int MSG_PRINT_REFUND_SUCCESS = 1009;
    private static final int MSG_PRINT_DISH_ORDER = 1010;
    private static final int MSG_PICK_IMAGE = 1011;
    private static final int MSG_RELOAD = 1012;
    private static final int MSG_COPY_TEXT = 1013;
    private static final int MSG_SAVE_IMAGE = 1014;
    private static final int MSG_SHARE = 1015;
    private static final int MSG_INIT_COS = 1016;
    private static final int MSG_PHONE = 1017;
    private static final int MSG_LINE = 1018;
    private static final int MSG_SET_TAB = 1019;
    private static final int MSG_SAVE_BASE64_IMAGE = 1020;
    private static final int MSG_SHARE_BASE64_IMAGE = 1021;
    private static final int MSG_SAVE_LINK_PAY_QR_CODE = 1022;
    private static final int MSG_SHARE_LINK_PAY_QR_CODE = 1023;

    // Request code used when picking an image from the gallery
    private static final int REQUEST_PICK_IMAGE = 3000;

    /**
     * Used both as a plain Context for toasts, dialogs and printing and, by several helpers, as an
     * Activity.
     */
    private Context mContext;
    private WebView mWebView;
    /**
     * Holds the last string passed to setGobackUrl, and is empty until then; it is written only on
     * the handler thread.
     */
    public String mUrlGoBack = "";
    /**
     * Optional; while it is null, setTitle updates are dropped and pickImage returns without
     * opening the picker.
     */
    private CallBack mCallBack;

    /**
     * Follow-up print prompt codes; MSG_PRINT_NEXT_ORDER is posted with a delay from the
     * dish-order case of handleMessage.
     */
    private static final int MSG_PRINT_NEXT = 2000;
    private static final int MSG_PRINT_NEXT_ORDER = 2001;

    /**
     * Created lazily by getJsAccessEntrace and reused for every callJS.
     */
    private JsAccessEntrace mJsAccessEntrace = null;

    /**
     * JS function name that receives the picked image's URL. It is reset to empty on cancel, on a
     * format error and on upload failure, but it keeps its value after a successful upload.
     */
    private String mPickImageCallback = "";

    /**
     * Only stores references. mHandler is an instance field initializer, so it binds to the looper
     * of the thread that constructs this object.
     */
    public JavaScriptinterface(Context c, WebView webView) {
        mContext = c;
        this.mWebView = webView;
    }

    /**
     * Pre-authorization codes; the handler starts the matching activity and passes the raw JSON
     * string under the "data" extra.
     */
    private static final int MSG_CAPTURE_FUNDS = 3000;
    private static final int MSG_RELEASE_FUNDS = 3001;

    /**
     * The print bridges return a constant false before any printing runs. The JSON string is
     * parsed later into its data class on the handler thread.
     */
    @JavascriptInterface
    public boolean printOrder(String data) {
        Logger.d(TAG, "printOrder:" + data);
        sendMessage(MSG_PRINT_ORDER, data);
        return false;
    }

    @JavascriptInterface
    public boolean printRefund(String data) {
        Logger.d(TAG, "printRefund:" + data);
        sendMessage(MSG_PRINT_REFUND, data);
        return false;
    }

    @JavascriptInterface
    public boolean printSummary(String data) {
        Logger.d(TAG, "printSummary:" + data);
        sendMessage(MSG_PRINT_SUMMARY, data);
        return false;
    }

    @JavascriptInterface
    public boolean printDetail(String data) {
        Logger.d(TAG, "printDetail:" + data);
        sendMessage(MSG_PRINT_DETAIL, data);
        return false;
    }

    /**
     * Queued rather than assigned directly, so mUrlGoBack is only ever written on the handler
     * thread.
     */
    @JavascriptInterface
    public boolean setGobackUrl(String data) {
        Logger.d(TAG, "setGobackUrl:" + data);
        sendMessage(MSG_GO_BACK_URL, data);
        return false;
    }

    /**
     * 预授权 请款
     */
    @JavascriptInterface
    public boolean captureFunds(String data) {
        Logger.d(TAG, "captureFunds:" + data);
        sendMessage(MSG_CAPTURE_FUNDS, data);
        return true;
    }

    /**
     * 预授权 解冻
     */
    @JavascriptInterface
    public boolean releaseFunds(String data) {
        Logger.d(TAG, "captureFunds:" + data);
        sendMessage(MSG_RELEASE_FUNDS, data);
        return true;
    }

    /**
     * Sent with sendEmptyMessage, so the message has no EXTRA_TEXT entry and the handler's string
     * stays empty.
     */
    @JavascriptInterface
    public boolean logout() {
        Logger.d(TAG, "logout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
        return true;
    }

    @JavascriptInterface
    public boolean gohome() {
        Logger.d(TAG, "gohome");
        mHandler.sendEmptyMessage(MSG_GOHOME);
        return true;
    }

    /**
     * Lets a page call finish with an argument; the argument is ignored and the call goes through
     * the no-argument version.
     */
    @JavascriptInterface
    public void finish(String finish) {
        finish();
    }

    @JavascriptInterface
    public void finish() {
        Logger.d(TAG, "finish");
        sendMessage(MSG_FINISH, "");
    }

    @JavascriptInterface
    public void reload() {
        Logger.d(TAG, "reload");
        sendMessage(MSG_RELOAD, "");
    }

    /**
     * The JSON is parsed into CosReq on the handler thread, and its config is handed to COSHelper.
     * Any parse or init exception is caught there and only printed.
     */
    @JavascriptInterface
    public void initCos(String jsonData) {
        Logger.d(TAG, "initCos jsonData -> " + jsonData);
        sendMessage(MSG_INIT_COS, jsonData);
    }

    /**
     * The argument is a JS function name, not data. It is stored and later called with the
     * uploaded image URL, or with an empty string.
     */
    @JavascriptInterface
    public void pickImage(String jsMethodCallback) {
        Logger.d(TAG, "pickImage jsMethodCallback -> " + jsMethodCallback);
        sendMessage(MSG_PICK_IMAGE, jsMethodCallback);
    }

    @JavascriptInterface
    public boolean copyText(String content) {
        Logger.d(TAG, "copyText content -> " + content);
        sendMessage(MSG_COPY_TEXT, content);
        return true;
    }

    @JavascriptInterface
    public boolean phone(String phone) {
        Logger.d(TAG, "phone content -> " + phone);
        sendMessage(MSG_PHONE, phone);
        return true;
    }

    /**
     * Zero-argument overload so a page can call line() without a value; _line ignores the argument
     * in both cases.
     */
    @JavascriptInterface
    public boolean line() {
        return line("");
    }

    @JavascriptInterface
    public boolean line(String what) {
        Logger.d(TAG, "line content -> " + what);
        sendMessage(MSG_LINE, what);
        return true;
    }

    /**
     * The string becomes an int through StringUtil.getInt in the handler, and that int is then
     * dispatched to TabManager.
     */
    @JavascriptInterface
    public boolean setTab(String what) {
        Logger.d(TAG, "setTab -> " + what);
        sendMessage(MSG_SET_TAB, what);
        return true;
    }

    @JavascriptInterface
    public boolean saveImage(String url) {
        Logger.d(TAG, "saveImage url -> " + url);
        sendMessage(MSG_SAVE_IMAGE, url);
        return true;
    }

    @JavascriptInterface
    public boolean saveBase64Image(String base64Image) {
        Logger.d(TAG, "saveBase64Image base64Image -> " + base64Image);
        sendMessage(MSG_SAVE_BASE64_IMAGE, base64Image);
        return true;
    }

    @JavascriptInterface
    public boolean shareBase64Image(String json) {
        Logger.d(TAG, "shareBase64Image json -> " + json);
        sendMessage(MSG_SHARE_BASE64_IMAGE, json);
        return true;
    }

    /**
     * Takes no input because the QR image is fetched from the server by _saveLinkPayQrCode.
     */
    @JavascriptInterface
    public boolean saveLinkPayQrCode() {
        Logger.d(TAG, "saveLinkPayQrCode");
        sendMessage(MSG_SAVE_LINK_PAY_QR_CODE, "");
        return true;
    }

    @JavascriptInterface
    public boolean shareLinkPayQrCode() {
        Logger.d(TAG, "shareLinkPayQrCode");
        sendMessage(MSG_SHARE_LINK_PAY_QR_CODE, "");
        return true;
    }

    @JavascriptInterface
    public boolean share(String json) {
        Logger.d(TAG, "share json -> " + json);
        sendMessage(MSG_SHARE, json);
        return true;
    }

    /**
     * The device getters answer synchronously on the bridge thread because they only read static
     * Build fields, so no handler round trip is needed.
     */
    @JavascriptInterface
    public String phoneModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String phoneBrand() {
        return Build.BRAND;
    }

    @JavascriptInterface
    public String phoneManufacturer() {
        return Build.MANUFACTURER;
    }

    @JavascriptInterface
    public String appVersionName() {
        return VersionUtils.getVersionName(Application.getInstance());
    }

    /**
     * Concatenating with an empty string turns the numeric version code into the String that the
     * bridge returns.
     */
    @JavascriptInterface
    public String appVersionCode() {
        return "" + VersionUtils.getVersionCode(Application.getInstance());
    }

    @JavascriptInterface
    public boolean goService() {
        Logger.d(TAG, "goService");
        mHandler.sendEmptyMessage(MSG_GO_SERVICE);
        return true;
    }

    /**
     * A Runnable is posted instead of a Message, so the raw json reaches the callback unchanged.
     * mCallBack is checked only when the Runnable runs, so a callback set in between still
     * receives the update.
     */
    @JavascriptInterface
    public boolean setTitle(final String json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) mCallBack.onTitleUpdate(json);
            }
        });
        return true;
    }

    /**
     * Wraps the argument in a Bundle under EXTRA_TEXT so handleMessage reads every code the same
     * way. obtainMessage takes a Message from the shared pool instead of allocating one.
     */
    private boolean sendMessage(int msg, String data) {
        Message message = mHandler.obtainMessage();
        message.what = msg;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TEXT, data);
        message.setData(bundle);
        return mHandler.sendMessage(message);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Every queued bridge request ends up here, on the looper captured at construction, so
     * dialogs, activity starts and WebView calls stay off the bridge thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Defaults to an empty string so codes sent without a bundle entry, such as
            // MSG_LOGOUT, still pass a non-null value to their helpers.
            String enCodeData = "";
            if (bundle != null && bundle.containsKey(EXTRA_TEXT)) {
                enCodeData = msg.getData().getString(EXTRA_TEXT, "");
            }
            switch (msg.what) {
                case MSG_PRINT_ORDER:
                    _printOrder(enCodeData);
                    break;
                case MSG_LOGOUT:
                    _logout();
                    break;
                case MSG_GOHOME:
                    _gohome();
                    break;
                case MSG_PRINT_REFUND:
                    _printRefund(enCodeData);
                    break;
                case MSG_GO_BACK_URL:
                    mUrlGoBack = enCodeData;
                    break;
                case MSG_FINISH:
                    _finish();
                    break;
                case MSG_PRINT_SUMMARY:
                    _printSummary(enCodeData);
                    break;
                case MSG_PRINT_DETAIL:
                    _printDetail(enCodeData);
                    break;
                case MSG_GO_SERVICE:
                    _goService();
                    break;
                case MSG_PRINT_REFUND_SUCCESS:
                    _printRefundSuccess(enCodeData);
                    break;
                case MSG_PRINT_DISH_ORDER:
                    // Proceeds only when the receipt_copy_order preference is true (the default is
                    // false); MSG_PRINT_NEXT_ORDER is then posted 1000 ms later.
                    if (!Pref.getBoolean(mContext, "receipt_copy_order", false)) break;
                    sendTextMessage(MSG_PRINT_NEXT_ORDER, enCodeData, 1000);
                    break;
                case MSG_PRINT_NEXT:
                    // Asks the user first. Only the positive button prints, using CopyType.NO_SIGN
                    // and the pay channel derived from pay_type.
                    RefundData data = new RefundData(enCodeData);
                    Dialogs.showPrintNextDialog(mContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                GpPrinter.getInstance().printRefund(mContext, data, PayChannel.from(data.pay_type), GpPrinter.CopyType.NO_SIGN);
                            }
                        }
                    });
                    break;
                case MSG_PRINT_NEXT_ORDER:
                    // The listener only dismisses the dialog; no printing follows from this
                    // prompt.
                    Dialogs.showPrintNextOrderDialog(mContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case MSG_PICK_IMAGE:
                    _pickImage(enCodeData);
                    break;
                case MSG_RELOAD:
                    // Guards against a bridge built without a WebView.
                    if (mWebView != null) mWebView.reload();
                    break;
                case MSG_COPY_TEXT:
                    _copyText(enCodeData);
                    break;
                case MSG_SAVE_IMAGE:
                    _saveImage(enCodeData);
                    break;
                case MSG_SHARE:
                    _share(enCodeData);
                    break;
                case MSG_INIT_COS:
                    _initCos(enCodeData);
                    break;
                case MSG_PHONE:
                    _phone(enCodeData);
                    break;
                case MSG_LINE:
                    _line(enCodeData);
                    break;
                case MSG_SET_TAB:
                    TabManager.getInstance().dispatchOnSelected(StringUtil.getInt(enCodeData));
                    break;
                case MSG_SAVE_BASE64_IMAGE:
                    _saveBase64Image(enCodeData);
                    break;
                case MSG_SHARE_BASE64_IMAGE:
                    _shareBase64Image(enCodeData);
                    break;
                case MSG_SAVE_LINK_PAY_QR_CODE:
                    _saveLinkPayQrCode(false);
                    break;
                case MSG_SHARE_LINK_PAY_QR_CODE:
                    _saveLinkPayQrCode(true);
                    break;
                case MSG_CAPTURE_FUNDS:
                    // The JSON is passed through unparsed; the pre-auth screen receives it as the
                    // "data" string extra.
                    Intent intent = new Intent(mContext, PreAuthCaptureActivity.class);
                    intent.putExtra("data",enCodeData);
                    mContext.startActivity(intent);
                    break;
                case MSG_RELEASE_FUNDS:
                    Intent releaseIntent = new Intent(mContext, PreAuthReleaseActivity.class);
                    releaseIntent.putExtra("data",enCodeData);
                    mContext.startActivity(releaseIntent);
                    break;
            }
        }
    };

    /**
     * Opens MainActivity on the home tab and then finishes the hosting Activity, which removes the
     * web screen from the back stack.
     */
    private void _gohome() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("tab", MainActivity.TAB_HOME);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * Hands the hosting Activity to Util.logout; the second argument is fixed to true for every
     * bridge logout.
     */
    private void _logout() {
        Util.logout((Activity) mContext, true);
    }

    private void _printOrder(String enCodeData) {
        PrintData data = new PrintData(enCodeData);
        GpPrinter.getInstance().printOrder(mContext, data);
    }

    /**
     * Routes on from_refund. If it is true, the WITH_SIGN copy is printed through
     * _printRefundSuccess, which parses the same JSON a second time. If it is false, the NO_SIGN
     * copy is printed here.
     */
    private void _printRefund(String enCodeData) {
        RefundData data = new RefundData(enCodeData);
        if (data.from_refund) {
            _printRefundSuccess(enCodeData);
        } else {
            GpPrinter.getInstance().printRefund(mContext, data, PayChannel.from(data.pay_type), GpPrinter.CopyType.NO_SIGN);
        }
    }

    private void _printRefundSuccess(String enCodeData) {
        RefundData data = new RefundData(enCodeData);
        GpPrinter.getInstance().printRefund(mContext, data, PayChannel.from(data.pay_type), GpPrinter.CopyType.WITH_SIGN);
    }

    /**
     * Same Bundle layout as sendMessage, but delivered after offset milliseconds; an offset of
     * 1000 gives a one-second pause before the follow-up dialog.
     */
    private void sendTextMessage(int msg, String data, long offset) {
        Message message = mHandler.obtainMessage();
        message.what = msg;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TEXT, data);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, offset);
    }

    private void _printSummary(String enCodeData) {
        SummaryData data = new SummaryData(enCodeData);
        GpPrinter.getInstance().printSummary(mContext, data);
    }

    private void _printDetail(String enCodeData) {
        DetailData data = new DetailData(enCodeData);
        GpPrinter.getInstance().printDetail(mContext, data);
    }

    /**
     * Closes the hosting Activity, so the WebView screen goes away with it.
     */
    private void _finish() {
        ((Activity) mContext).finish();
    }

    private void _goService() {
        Intent intent = new Intent(mContext, ContactActivity.class);
        mContext.startActivity(intent);
    }

    private void _copyText(String data) {
        Util.copyText(mContext, data);
    }

    /**
     * Shows the loading dialog, then GlideUtil saves the given string to the gallery. The callback
     * always dismisses the loading dialog before it shows the success or failure toast.
     */
    private void _saveImage(String data) {
        Loading.getInstance().show(mContext, mContext.getString(R.string.saving));
        GlideUtil.getInstance().saveToGallery(mContext, data, (success, imagePath) -> {
            Loading.getInstance().dismiss();
            Toast.makeText(mContext, mContext.getString(success ? R.string.image_saved : R.string.image_save_fail), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Reuses _saveImage as it is, so the base64 string goes to the same saveToGallery call used
     * for URLs.
     */
    private void _saveBase64Image(String base64Image) {
        _saveImage(base64Image);
    }

    /**
     * The image is saved first because sharing needs a file path. Util.shareImage runs only when
     * the save succeeded with a non-empty path. A failed save and a false share result show the
     * same toast.
     */
    private void _shareBase64Image(String json) {
        ShareReq req = new Gson().fromJson(json, ShareReq.class);
        Loading.getInstance().show(mContext, mContext.getString(R.string.loading));
        GlideUtil.getInstance().saveToGallery(mContext, req.getContent(), (success, imagePath) -> {
            Loading.getInstance().dismiss();
            if (success && !TextUtils.isEmpty(imagePath)) {
                boolean shared = Util.shareImage(mContext, req.getTitle(), imagePath);
                if (!shared) Toast.makeText(mContext, mContext.getString(R.string.image_share_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.image_share_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the QR code through NetworkAPI and then calls the public bridge methods again, so
     * the result passes through the handler queue a second time as a save or share request. If the
     * response has no data field, nothing follows after the loading dialog closes. A JSON parse
     * failure toasts the raw response.
     */
    private void _saveLinkPayQrCode(boolean share) {
        Loading.getInstance().show(mContext, mContext.getString(R.string.loading));
        Activity activity = (Activity) mContext;
        NetworkAPI.getInstance().getRemoteQrCode(new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String error) {
                Util.dismissLoading(activity);
                Util.toast(activity, error);
            }

            @Override
            public void onSuccess(int code, String json) {
                Util.dismissLoading(activity);
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.has("data")) {
                        String data = object.optString("data");
                        if (share) {
                            // Builds the ShareReq JSON with title and content keys so that
                            // _shareBase64Image can parse it back with Gson.
                            String shareJson = "{\"title\":\"" + activity.getString(R.string.my_shop_link_pay) + "\",\"content\":\"" + data + "\"}";
                            shareBase64Image(shareJson);
                        } else {
                            saveBase64Image(data);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Util.toast(activity, json);
                }
            }
        });
    }

    /**
     * Sends plain text through the system chooser, titled with req.getTitle(). Any exception from
     * parsing or starting the activity is caught and only printed.
     */
    private void _share(String data) {
        try {
            ShareReq req = new Gson().fromJson(data, ShareReq.class);
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.putExtra(Intent.EXTRA_TEXT, req.getContent());
            mContext.startActivity(Intent.createChooser(textIntent, req.getTitle()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early without a Context. The config goes to COSHelper together with the application
     * instance rather than the Activity.
     */
    private void _initCos(String data) {
        if (mContext == null) return;
        try {
            CosReq req = new Gson().fromJson(data, CosReq.class);
            COSHelper.getInstance().init(Application.getInstance(), req.getConfig());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while no CallBack is set. Otherwise the callback name is stored before the
     * picker opens, so onActivityResult can answer the right JS function.
     */
    private void _pickImage(String data) {
        if (mCallBack == null) return;
        mPickImageCallback = data;
        ((Activity) mContext).startActivityForResult(IntentUtil.getImage(), REQUEST_PICK_IMAGE);
    }

    private void _phone(String data) {
        try {
            PhoneReq req = new Gson().fromJson(data, PhoneReq.class);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + req.getPhone()));
            mContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void _line(String data) {
        Util.addLineFriend(mContext);
    }

    /**
     * Lets the host Activity check whether a result belongs to this bridge before it calls
     * onActivityResult.
     */
    public boolean isMyRequest(int requestCode) {
        return requestCode == REQUEST_PICK_IMAGE;
    }

    /**
     * A non-OK result answers the stored callback with an empty string without checking
     * requestCode, so hosts should forward only codes that isMyRequest accepts. On OK, the picked
     * Uri is turned into a file path and compared in lower case; for example "IMG_1.JPG" becomes
     * "img_1.jpg" and goes on to compression. An empty path, or a path with any other ending,
     * toasts a format error and answers the callback with an empty string.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // 使用结果
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                String path = PathUtil.getPath(mContext, data.getData());
                if (!TextUtils.isEmpty(path)) {
                    String lowPath = path.toLowerCase();
                    if ((!lowPath.endsWith("png")) && (!lowPath.endsWith("jpg")) && (!lowPath.endsWith("jpeg"))) {
                        Toast.makeText(mContext, mContext.getString(R.string.image_format_error), Toast.LENGTH_SHORT).show();
                        callJS(mPickImageCallback, "");
                        mPickImageCallback = "";
                    } else {
                        compressAndUpload(mContext, path, mContext.getCacheDir().getAbsolutePath());
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.image_format_error), Toast.LENGTH_SHORT).show();
                    callJS(mPickImageCallback, "");
                    mPickImageCallback = "";
                }
            }
        } else {
            callJS(mPickImageCallback, "");
            mPickImageCallback = "";
        }
    }

    /**
     * ignoreBy(500) leaves files of 500 KB or less uncompressed, and the filter keeps empty paths
     * and GIFs out of compression. Output is written to the cache directory. Both outcomes lead to
     * upload: on success the compressed file is sent, and on error the original path is used.
     */
    private void compressAndUpload(Context context, String path, String targetDir) {
        Luban.with(context)
                .load(path)
                .ignoreBy(500)
                .setTargetDir(targetDir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        upload(context, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        upload(context, path);
                    }
                }).

                launch();
    }

    /**
     * Each progress update rewrites the loading message; for example, progress 42 appends "42%" to
     * the uploading text. Both final callbacks dismiss the dialog and answer the JS side only
     * while a callback name is stored.
     */
    private void upload(Context context, String path) {
        Loading.getInstance().show(context, context.getString(R.string.uploading));
        COSHelper.getInstance().upload(path, new COSHelper.Callback() {
            @Override
            public void onProgress(int progress) {
                Loading.getInstance().setMessage(context.getString(R.string.uploading) + progress + "%");
            }

            @Override
            public void onSuccess(String url) {
                Loading.getInstance().dismiss();
                if (!TextUtils.isEmpty(mPickImageCallback))
                    callJS(mPickImageCallback, url);
            }

            @Override
            public void onFail(String message) {
                Loading.getInstance().dismiss();
                if (!TextUtils.isEmpty(mPickImageCallback)) {
                    callJS(mPickImageCallback, "");
                    mPickImageCallback = "";
                }
            }
        });
    }

    /**
     * Calls the named page function with the given strings through AgentWeb's quickCallJs on the
     * lazily created entrance.
     */
    private void callJS(String method, String... args) {
        getJsAccessEntrace().quickCallJs(method, args);
    }

    /**
     * Created on first use for mWebView and cached afterwards, so every later callJS goes through
     * the same instance.
     */
    public JsAccessEntrace getJsAccessEntrace() {
        if (null == mJsAccessEntrace) {
            mJsAccessEntrace = JsAccessEntraceImpl.getInstance(this.mWebView);
        }
        return this.mJsAccessEntrace;
    }

    /**
     * The single Bundle key under which every queued argument travels between the senders and
     * handleMessage.
     */
    public static final String EXTRA_TEXT = "text";

    /**
     * Implemented by the host to receive title updates from setTitle; the json string arrives
     * unparsed and on the handler thread.
     */
    public interface CallBack {
        void onTitleUpdate(String title);
    }
}
