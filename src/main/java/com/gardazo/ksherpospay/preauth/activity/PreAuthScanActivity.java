/*
 * Runs a barcode pre-authorization: a scanned code starts a freeze request for mAmount, the status
 * is polled, and the screen then hands over to a success, fail or timeout screen and closes. Each
 * step is a message on mHandler, and every network callback posts its outcome back as another
 * message, so all state changes happen in handleMessage. mPaying, queryCount and freezeResult are
 * shared between these steps. The last parsed freezeResult is passed into the next status query.
 * The flow is MSG_QRCODE_FOUND, then MSG_PAY_RESULT_SUCCESS or MSG_PAY_RESULT_ERROR, then repeated
 * MSG_ORDER_QUERY rounds that end in paySuccess, payResult or payTimeout.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

/**
 * 扫码预授权界面
 */
public class PreAuthScanActivity extends ScanViewActivity {

    public static final String EXTRA_CONTENT = "content";

    private static final int MSG_QRCODE_FOUND = 100;

    private static final int MSG_PAY_RESULT_SUCCESS = 101;
    private static final int MSG_PAY_RESULT_ERROR = 102;

    private static final int MSG_ORDER_QUERY_SUCCESS = 103;
    private static final int MSG_ORDER_QUERY_FAIL = 104;

    private static final int MSG_ORDER_QUERY = 106;

    /**
     * The delay applies only to retries, so the first status query runs at once. Worked example:
     * five NOTSURE answers give queries 1 to 5, four one-second waits, then the timeout screen.
     */
    private static final int QUERY_DELAY_TIME = 1000;
    private static final int QUERY_COUNT = 5;

    /**
     * 金额控件
     */
    private TextView mTextAmount;
    private TextView mTextFeeName;

    /**
     * 标记是否正在支付
     */
    private boolean mPaying = false;
    /**
     * 标记是否已扫码动作
     */
    private boolean mScaned = false;

    /**
     * 订单号
     */
    private String mOrderNo = "";
    /**
     * KSHER订单号
     */
    private String mKsherOrderNo = "";
    /**
     * 支付宝订单号
     */
    private String mChannelOrderNo = "";

    /**
     * 支付时间戳
     */
    private long mTimeStamp = 0;


    /**
     * 冻结的结果
     */
    private FreezeResult freezeResult;

    /**
     * Counts MSG_ORDER_QUERY rounds for the current freeze; the retry branches compare it against
     * QUERY_COUNT before posting another round.
     */
    private int queryCount = 0;

    /**
     * The handler is built without an explicit Looper, so it uses the thread that creates the
     * activity and handles messages on the UI thread, where it can touch views and Loading.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QRCODE_FOUND:
                    // A scan that arrives while a freeze request is still outstanding is dropped,
                    // so one scan produces at most one barcodeFreeze call at a time.
                    if (mPaying) {
                        return;
                    }

                    String code = msg.getData().getString("content");

                    Loading.getInstance().show(PreAuthScanActivity.this, getString(R.string.loading), false);

                    mPaying = true;
                    //记录开始支付的时间
                    mTimeStamp = System.currentTimeMillis();
                    // The returned local order number is kept for the later authQuery calls and
                    // for the extras of whichever result screen is opened.
                    mOrderNo = NetworkAPI.getInstance().barcodeFreeze(code, mAmount, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String errMsg) {
                            mPaying = false;
                            // If the device is still online, the error goes to the timeout screen
                            // through MSG_PAY_RESULT_ERROR. If it is offline, only the loading
                            // dialog is closed and the user stays on the scanner.
                            if (NetUtil.isConnected(PreAuthScanActivity.this)) {
                                sendMessageWithText(MSG_PAY_RESULT_ERROR, "content", errMsg);
                            } else {
                                Loading.getInstance().dismiss(PreAuthScanActivity.this);
                                Util.showNetworkError(PreAuthScanActivity.this, errMsg);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String result) {
                            mPaying = false;
                            sendMessageWithText(MSG_PAY_RESULT_SUCCESS, "content", result);
                        }
                    });
                    break;

                case MSG_PAY_RESULT_SUCCESS:
                    Loading.getInstance().dismiss();
                    String payResultText = msg.getData().getString("content");
                    freezeResult = new FreezeResult();
                    if (freezeResult.parse(payResultText)) {
                        // The request number is preferred, and the order number is used only when
                        // the request number is empty.
                        mKsherOrderNo = !TextUtils.isEmpty(freezeResult.ksher_request_no) ? freezeResult.ksher_request_no : freezeResult.ksher_order_no;
                        mChannelOrderNo = freezeResult.channel_request_no;
                        // Both SUCCESS and NOTSURE start polling, so the final outcome always
                        // comes from the status query, not from the freeze reply.
                        if (freezeResult.isSuccess()) {
                            sendMessageWithText(MSG_ORDER_QUERY, "content", "");
                        } else if ("NOTSURE".equalsIgnoreCase(freezeResult.result)) {
                            sendMessageWithText(MSG_ORDER_QUERY, "content", "");
                        } else {
                            // The fail screen shows err_code when the reply has one and falls back
                            // to err_msg otherwise.
                            payResult(false, freezeResult.time_end, TextUtils.isEmpty(freezeResult.err_code) ? freezeResult.err_msg : freezeResult.err_code, payResultText);
                        }
                    } else {
                        // An unparsable reply is shown as the error text itself, or as the generic
                        // request_failed string when the reply is empty.
                        payResult(false, "", TextUtils.isEmpty(payResultText) ? getString(R.string.request_failed) : payResultText, "");
                    }
                    break;

                case MSG_PAY_RESULT_ERROR:
                    Loading.getInstance().dismiss();
                    payTimeout();
                    break;

                case MSG_ORDER_QUERY_SUCCESS:
                    Loading.getInstance().dismiss();
                    String orderQueryResult = msg.getData().getString("content");
                    freezeResult = new FreezeResult();
                    if (freezeResult.parse(orderQueryResult)) {
                        // Order numbers are overwritten only when the query returns them, so
                        // values taken from the freeze reply survive a sparse query reply.
                        if (!TextUtils.isEmpty(freezeResult.ksher_order_no)) {
                            mKsherOrderNo = !TextUtils.isEmpty(freezeResult.ksher_request_no) ? freezeResult.ksher_request_no : freezeResult.ksher_order_no;
                        }
                        if (!TextUtils.isEmpty(freezeResult.channel_request_no)) {
                            mChannelOrderNo = freezeResult.channel_request_no;
                        }
                        if ("NOTSURE".equalsIgnoreCase(freezeResult.result)) {
                            // 未知
                            if (queryCount >= QUERY_COUNT) {
                                payTimeout();
                            } else {
                                sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);
                            }
                        } else if ("SUCCESS".equalsIgnoreCase(freezeResult.result)) {
                            // The raw query reply is passed on as payData, and the success screen
                            // parses it again to fill in its details.
                            paySuccess(freezeResult.local_trans_time, freezeResult.err_msg, orderQueryResult);
                        } else {
                            payResult(false, freezeResult.local_trans_time, freezeResult.err_msg, "");
                        }
                    } else {
                        // An unparsable query reply counts as a used attempt and is retried like
                        // NOTSURE.
                        if (queryCount >= QUERY_COUNT) {
                            payTimeout();
                        } else {
                            sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);
                        }
                    }
                    break;

                case MSG_ORDER_QUERY_FAIL:
                    Loading.getInstance().dismiss();
                    if (queryCount >= QUERY_COUNT) {
                        payTimeout();
                    } else {
                        sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);
                    }
                    break;

                case MSG_ORDER_QUERY:
                    // The counter is raised before the check. With QUERY_COUNT 5, a round that
                    // finds 6 resets the counter and sends no request.
                    queryCount++;
                    if (queryCount > QUERY_COUNT) {
                        queryCount = 0;
                        return;
                    }
                    Loading.getInstance().show(PreAuthScanActivity.this, getString(R.string.user_is_paying), false);
                    // The query is keyed by mOrderNo and also receives the most recently parsed
                    // freezeResult.
                    NetworkAPI.getInstance().authQuery(mOrderNo, freezeResult, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String errMsg) {
                            if (NetUtil.isConnected(PreAuthScanActivity.this)) {
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, "content", errMsg);
                            } else {
                                // When offline, the network error is shown, but
                                // MSG_ORDER_QUERY_FAIL is still posted, so the attempt counts and
                                // polling goes on until the limit.
                                Util.showNetworkError(PreAuthScanActivity.this, errMsg);
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, "content", errMsg);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String result) {
                            sendMessageWithText(MSG_ORDER_QUERY_SUCCESS, "content", result);
                        }
                    });
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_scan);

        // Without a positive amount there is nothing to authorize, so the screen closes before any
        // scan view is created.
        if (mAmount > 0) {
            init();
        } else {
            finish();
        }
    }

    private void init() {
        createScanView((ViewGroup) findViewById(R.id.scanViewContainer));
        mTextAmount = (TextView) findViewById(R.id.tv_amount);
        mTextFeeName = (TextView) findViewById(R.id.tv_fee_name);

        mTextAmount.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str(mAmount));
        mTextFeeName.setText(Language.getString(Language.StringID.FEE_NAME));
    }

    /**
     * The amount travels under the "amount" extra key.
     */
    public static void show(Context context, double amount) {
        Intent intent = new Intent(context, PreAuthScanActivity.class);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // A pending status query must not run against a screen that has gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendMessageWithText(int what, String key, String value) {
        sendMessageWithText(what, key, value, 0);
    }

    /**
     * A delay of zero or less sends the message immediately. Any positive delay queues it for
     * later, and onDestroy can still remove it.
     */
    private void sendMessageWithText(int what, String key, String value, long delayTime) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        if (delayTime > 0) {
            mHandler.sendMessageDelayed(msg, delayTime);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    /*
     * 支付结果
     */
    private void paySuccess(String timeEnd, String errorText, String payData) {
        payResult(true, timeEnd, errorText, payData);
    }

    /**
     * The channel is always ALIPAY. When the server gives no end time, the time shown is the local
     * time the scan was accepted.
     */
    private void payResult(boolean isSuccess, String timeEnd, String errorText, String payData) {
        Class<?> target;
        if (isSuccess) {
            target = PreAuthSuccessActivity.class;
        } else {
            target = PreAuthFailActivity.class;
        }
        Intent intent = new Intent(this, target);

        String time = TextUtils.isEmpty(timeEnd) ? StringUtil.formatTime(mTimeStamp, null) : timeEnd;

        PayResultBaseActivity.writeExtra(intent, PayChannel.ALIPAY, mOrderNo, mKsherOrderNo, mChannelOrderNo, mAmount, time, errorText, payData);

        startActivity(intent);
        finish();
    }

    /**
     * The timeout screen always gets the local scan time and empty error and payData, plus the
     * coupon total.
     */
    private void payTimeout() {
        Intent intent = new Intent(this, PreAuthTimeoutActivity.class);

        PayResultBaseActivity.writeExtra(intent, PayChannel.ALIPAY, mOrderNo, mKsherOrderNo, mChannelOrderNo, mAmount, StringUtil.formatTime(mTimeStamp, null), "", "");
        intent.putExtra("coupon_total_fee", mCouponTotalFee);

        startActivity(intent);
        finish();
    }


    @Override
    protected void onScanResult(String code) {
        // Empty scan results are ignored. Other codes are posted with a 100 ms delay, and mPaying
        // then decides whether they start a freeze.
        if (TextUtils.isEmpty(code)) return;

        sendMessageWithText(MSG_QRCODE_FOUND, "content", code, 100);

    }
}
