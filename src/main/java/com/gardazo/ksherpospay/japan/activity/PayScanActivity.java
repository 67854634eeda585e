/*
 * Runs a scan-to-charge flow for a fixed amount. A scanned code starts a quick payment, the order
 * is then polled until it reaches a final state, and the screen hands off to a success, failure or
 * timeout screen and finishes. The steps go through mHandler as messages, each carrying one string
 * in a Bundle, so network callbacks mostly just post results and the handler picks the next step.
 * mPaying, queryCount and the three order numbers are the state these steps share. The order
 * numbers taken from the pay reply are what later queries and result screens send.
 */
package com.gardazo.ksherpospay.japan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.PayFailActivity;
import com.gardazo.ksherpospay.activity.PaySuccessActivity;
import com.gardazo.ksherpospay.activity.PayTimeoutActivity;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.QuickPayResult;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StatusBarUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

/**
 * 聚合支付Scan页
 * 该页面提供收款信息展示和扫码操作
 */
public class PayScanActivity extends ScanViewActivity {

    /**
     * Bundle key under which every handler message carries its single string: the scanned code, a
     * server reply or error text.
     */
    public static final String EXTRA_CONTENT = "content";

    private TextView mTextAmount, mTextFeeName, mTextAmountCNY;

    private boolean mPaying = false;
    /**
     * Order identifiers. mOrderNo is the return value of quickPayEdc and the other two come from
     * server replies. All three start empty and are passed to every query and result screen.
     */
    private String mOrderNo = "";
    private String mKsherOrderNo = "";
    private String mChannelOrderNo = "";
    /**
     * Time the payment started, shown whenever a server reply has no time_end.
     */
    private long mTimeStamp = 0;

    private static final int MSG_QRCODE_FOUND = 100;
    private static final int MSG_PAY_RESULT_SUCCESS = 101;
    private static final int MSG_PAY_RESULT_ERROR = 102;
    private static final int MSG_ORDER_QUERY_SUCCESS = 103;
    private static final int MSG_ORDER_QUERY_FAIL = 104;
    private static final int MSG_ORDER_QUERY = 106;


    /**
     * Caps polling at five order queries per payment. The first runs at once and each retry
     * follows one second after the previous reply.
     */
    private static final int QUERY_COUNT = 5;
    private static final int QUERY_DELAY_TIME = 1000;
    /**
     * Number of queries made so far; only the MSG_ORDER_QUERY case changes it.
     */
    private int queryCount = 0;

    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so the steps
     * below run one at a time there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Once the screen is finishing, queued steps are dropped so nothing is shown, sent or
            // opened from it.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_ORDER_QUERY: {
                    // Example: the first query sets this to 1, and after five queries it is 5, at
                    // which point the result cases choose payTimeout instead of retrying. If a
                    // query message still arrives after that, the counter is reset and no request
                    // is sent.
                    queryCount++;
                    if (queryCount > QUERY_COUNT){
                        queryCount = 0;
                        return;
                    }

                    // The loading dialog is shown non-cancellable for every query; the success and
                    // fail cases dismiss it.
                    Loading.getInstance().show(PayScanActivity.this, getString(R.string.user_is_paying), false);
                    NetworkAPI.getInstance().orderQueryEdc(mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            // A failed query goes through the retry logic. Without a connection,
                            // the network error is shown as well.
                            if (NetUtil.isConnected(PayScanActivity.this)) {
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, msg);
                            } else {
                                Util.showNetworkError(PayScanActivity.this, msg);
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, msg);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String content) {
                            sendMessageWithText(MSG_ORDER_QUERY_SUCCESS, EXTRA_CONTENT, content);
                        }
                    });
                }
                break;
                case MSG_QRCODE_FOUND: {
                    // This stops a second scan from starting another payment while one is in
                    // flight or its order is being checked. Only a failed pay request clears the
                    // flag.
                    if (mPaying) {
                        return;
                    }
                    String content = msg.getData().getString(EXTRA_CONTENT);
                    Loading.getInstance().show(PayScanActivity.this, getString(R.string.loading), false);
                    mPaying = true;
                    mTimeStamp = System.currentTimeMillis();
                    // The order number is the call's return value, not part of the callback. It is
                    // stored here and sent with every later query and result screen.
                    mOrderNo = NetworkAPI.getInstance().quickPayEdc(mPayChannel, mAmount, content, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            // Clearing the flag lets the next scan start a fresh payment.
                            mPaying = false;
                            // With a connection, the failure goes to the handler and ends on the
                            // timeout screen. Offline, the user stays on the scan page with an
                            // error shown.
                            if (NetUtil.isConnected(PayScanActivity.this)) {
                                sendMessageWithText(MSG_PAY_RESULT_ERROR, EXTRA_CONTENT, msg);
                            } else {
                                Loading.getInstance().dismiss(PayScanActivity.this);
                                Util.showNetworkError(PayScanActivity.this, msg);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String content) {
                            sendMessageWithText(MSG_PAY_RESULT_SUCCESS, EXTRA_CONTENT, content);
                        }
                    });
                }
                break;
                case MSG_PAY_RESULT_SUCCESS: {
                    String content = msg.getData().getString(EXTRA_CONTENT);
                    QuickPayResult result = new QuickPayResult();
                    // A false from parse means the reply could not be read as a QuickPayResult;
                    // that case is reported as a failure below.
                    if (result.parse(content)) {
                        // Order numbers are kept from any readable reply so that the query or
                        // result screen can use them.
                        mKsherOrderNo = result.ksher_order_no;
                        mChannelOrderNo = result.channel_order_no;
                        // Both a success and an undecided NOTSURE reply are checked by querying
                        // the order at once, rather than being taken as final.
                        if (result.isSuccess()) {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                        } else if ("NOTSURE".equalsIgnoreCase(result.result)) {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                        } else {
                            // err_code is shown in preference to err_msg as the reason, and the
                            // raw reply is passed on as paydata.
                            String errMsg = result.err_code;
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = result.err_msg;
                            }
                            payResult(false, result.time_end, errMsg, content);
                        }
                    } else {
                        // An empty reply falls back to the generic request-failed text, so the
                        // failure screen still has a reason.
                        if (TextUtils.isEmpty(content)) {
                            content = getString(R.string.request_failed);
                        }
                        payResult(false, "", content, "");
                    }
                }
                break;
                case MSG_PAY_RESULT_ERROR: {
                    // Reached only when the pay request failed while a connection was present, and
                    // it ends on the timeout screen rather than the failure screen.
                    Loading.getInstance().dismiss();
                    payTimeout();
                }
                break;
                case MSG_ORDER_QUERY_SUCCESS: {
                    Loading.getInstance().dismiss();
                    String content = msg.getData().getString(EXTRA_CONTENT);
                    QuickPayResult result = new QuickPayResult();
                    if (result.parse(content)) {
                        // Non-empty values from the query replace the stored order numbers; empty
                        // ones keep what the pay reply gave.
                        if (!TextUtils.isEmpty(result.ksher_order_no)) {
                            mKsherOrderNo = result.ksher_order_no;
                        }
                        if (!TextUtils.isEmpty(result.channel_order_no)) {
                            mChannelOrderNo = result.channel_order_no;
                        }
                        // Only NOTSURE retries. SUCCESS, in any letter case, goes to paySuccess,
                        // and any other result is a final failure.
                        if ("NOTSURE".equalsIgnoreCase(result.result)) {
                            if (queryCount < QUERY_COUNT) {
                                // 查询不到，还可以继续查询
                                sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                            } else {
                                // 重复查询超过次数了，查询最终还是失败
                                payTimeout();
                            }
                        } else if ("SUCCESS".equalsIgnoreCase(result.result)) {
                            // 支付成功
                            paySuccess(result.time_end, result.err_msg, content);
                        } else {
                            // 查询出交易信息，但交易失败了
                            payResult(false, result.time_end, result.err_msg, "");
                        }
                    } else {
                        // An unreadable query reply is retried the same way as NOTSURE.
                        if (queryCount < QUERY_COUNT) {
                            // 查询不到，还可以继续查询
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                        } else {
                            // 重复查询超过次数了，查询最终还是失败
                            payTimeout();
                        }
                    }
                }
                break;
                case MSG_ORDER_QUERY_FAIL: {
                    Loading.getInstance().dismiss();
                    // A failed query request draws on the same five-query budget as NOTSURE
                    // replies, so the two together are capped at five.
                    if (queryCount < QUERY_COUNT) {
                        // 查询不到，还可以继续查询
                        sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                    } else {
                        // 重复查询超过次数了，查询最终还是失败
                        payTimeout();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payscan_japan);
        setCenterTitle(getString(R.string.collection));
        enableBackButton();
        // A non-positive amount closes the screen at once, before any scan view is created.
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
        mTextAmountCNY = (TextView) findViewById(R.id.tv_amount_cny);

        // The amount is shown with the currency symbol and fee name supplied by Language.
        mTextAmount.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str(mAmount));
        mTextFeeName.setText(Language.getString(Language.StringID.FEE_NAME));

        StatusBarUtil.setColor(this, 0xfff76270, 0);

        // Each wallet logo appears only when that channel is open for the current login.
        findViewById(R.id.logo_wechat).setVisibility(LoginManager.getInstance().channelOpened(PayChannel.WECHAT) ? View.VISIBLE : View.GONE);
        findViewById(R.id.logo_alipay).setVisibility(LoginManager.getInstance().channelOpened(PayChannel.ALIPAY) ? View.VISIBLE : View.GONE);

        // The CNY estimate is filled in only when WeChat is open and RMB display is on; otherwise
        // the field keeps its layout text.
        if (LoginManager.getInstance().channelOpened(PayChannel.WECHAT) && LoginManager.getInstance().isDisplayRMB()) {
            Intent intent = getIntent();
            long amount = intent.getLongExtra("amount_rmb", 0);
            double amountRmb;
            // amount_rmb is in hundredths, so 1234 is shown as 12.34. When it is absent or zero,
            // the local amount is converted with Util.localmoney2rmb instead.
            if (amount > 0) {
                amountRmb = amount / 100f;
            } else {
                amountRmb = Util.localmoney2rmb(mAmount);
            }
            mTextAmountCNY.setText(Html.fromHtml("<font color='#f76270'>" + "≈ " + "¥ " + StringUtil.double2Str2(amountRmb) + "</font> " + "CNY"));
        }
    }

    private void sendMessageWithText(int what, String extraName, String extraText) {
        sendMessageWithText(what, extraName, extraText, 0);
    }

    /**
     * A delay of zero or less sends the message at once; otherwise it is posted after that many
     * milliseconds.
     */
    private void sendMessageWithText(int what, String extraName, String extraText, long delay) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(extraName, extraText);
        msg.setData(bundle);
        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onScanResult(String result) {
        // Empty scan results are ignored. Others are posted 100 ms later, and the mPaying check in
        // the handler drops repeats during a payment.
        if (!TextUtils.isEmpty(result)) {
            sendMessageWithText(MSG_QRCODE_FOUND, EXTRA_CONTENT, result, 100);
        }
    }

    private void paySuccess(final String time_end, final String errmsg, final String paydata) {
        // With a coupon, its use is first reported against mKsherOrderNo. The success screen
        // follows however that call ends, so a coupon error never holds back the paid result.
        if (mCouponReq != null) {
            mCouponReq.mch_order_no = mKsherOrderNo;
            NetworkAPI.getInstance().couponUse(mCouponReq, new NetworkAPI.NetworkCallback() {
                @Override
                public void onError(int code, String msg) {
                    payResult(true, time_end, errmsg, paydata);
                }

                @Override
                public void onSuccess(int code, String content) {
                    // 通知优惠券平台核销完成
                    payResult(true, time_end, errmsg, paydata);
                }
            });
        } else {
            payResult(true, time_end, errmsg, paydata);
        }
    }

    private void payResult(boolean success, String time_end, String errmsg, String paydata) {
        Intent intent = new Intent(this, success ? PaySuccessActivity.class : PayFailActivity.class);
        // The server's time_end wins when present; otherwise the start time is formatted, so a
        // reply without time_end shows when the payment began.
        String time = TextUtils.isEmpty(time_end) ? StringUtil.formatTime(mTimeStamp, null) : time_end;
        PayResultBaseActivity.writeExtra(intent, mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, mAmount, time, errmsg, paydata, mCouponReq);
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so going back from the result screen
        // does not return here.
        finish();
    }

    private void payTimeout() {
        Intent intent = new Intent(this, PayTimeoutActivity.class);
        if (mCouponReq != null) {
            // Here the coupon request also gets the order number, and the coupon code and total
            // fee are added as extras, which payResult does not do.
            mCouponReq.mch_order_no = mKsherOrderNo;
        }
        PayResultBaseActivity.writeExtra(intent, mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, mAmount, StringUtil.formatTime(mTimeStamp, null), "", "", mCouponReq);
        intent.putExtra("coupon_code", mCouponCode);
        intent.putExtra("coupon_total_fee", mCouponTotalFee);
        startActivity(intent);
        finish();
    }

}
