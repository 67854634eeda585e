/*
 * Takes the customer's payment code for a fixed amount and runs the pay request and the follow-up
 * order checks for the selected channel. The code comes either from the camera scanner provided by
 * ScanViewActivity or from a split input field. Every scanned or typed code, network callback and
 * retry becomes a message on mHandler, so the steps are handled in order on one thread. The flow
 * is a pay request, then up to QUERY_COUNT order queries. It ends by opening a success, fail or
 * timeout screen with the order numbers collected on the way, and then finishes this screen.
 */
package com.gardazo.ksherpospay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.QuickPayResult;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StatusBarUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.PayChannelTab;
import com.gardazo.ksherpospay.view.SplitEditText;
import com.ksher.ksherboss.pro.R;

public class PayScanActivity extends ScanViewActivity  {
    /**
     * Bundle key under which every mHandler message carries its text: a payment code, a raw
     * response body or an empty string.
     */
    public static final String EXTRA_CONTENT = "content";

    @BindView(R.id.view_main)
    View viewMain;
    @BindView(R.id.tv_amount)
    TextView mTextAmount;
    @BindView(R.id.tv_amount_cny)
    TextView mTextAmountCNY;
    @BindView(R.id.tv_fee_name)
    TextView mTextFeeName;
    @BindView(R.id.tv_pay_scan_tip)
    TextView mTextScanTip;
    @BindView(R.id.tab_paychannel)
    PayChannelTab mPayChannelTab;
    @BindView(R.id.bg_image)
    ImageView bgImage;

    @BindView(R.id.btn_switch)
    Button btnSwitch;
    /**
     * Only one of inputViewContainer and scanViewContainer is shown at a time; switchUI swaps them
     * and stops or starts the scanner to match.
     */
    @BindView(R.id.inputViewContainer)
    View inputViewContainer;
    @BindView(R.id.scanViewContainer)
    View scanViewContainer;
    @BindView(R.id.etPaymentCode)
    SplitEditText etPaymentCode;
    /**
     * Channel logo row, made visible only in the ALIPAYPLUS case of showPayChannelTab.
     */
    @BindView(R.id.iv_channel_icon)
    ImageView ivChannelIcon;
    @BindView(R.id.view_channel_icon)
    View viewChannelIcon;

    /**
     * Message codes for mHandler. Each stage of the pay flow posts the next: found code, then pay
     * result, then query and query result, repeated until there is a final answer.
     */
    private static final int MSG_QRCODE_FOUND = 100;
    private static final int MSG_PAY_RESULT_SUCCESS = 101;
    private static final int MSG_PAY_RESULT_ERROR = 102;
    private static final int MSG_ORDER_QUERY_SUCCESS = 103;
    private static final int MSG_ORDER_QUERY_FAIL = 104;
    private static final int MSG_ORDER_QUERY = 106;

    /**
     * Set when a pay request starts, so further codes are ignored for the rest of the flow.
     */
    private boolean mPaying = false;
    /**
     * Order number returned by quickPayEdc and passed to each order query and result screen;
     * mKsherOrderNo and mChannelOrderNo are filled from responses.
     */
    private String mOrderNo = "";
    private String mKsherOrderNo = "";
    private String mChannelOrderNo = "";
    /**
     * Time the pay request was sent; it stands in for the finish time when a response gives none.
     */
    private long mTimeStamp = 0L;
    /**
     * True while the manual entry field is shown instead of the camera scanner.
     */
    private boolean mInputFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before bindView so the views it looks up exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payscan);
        bindView();
        setCenterTitle(getString(R.string.collection));
        enableBackButton();
        // A zero or negative amount has nothing to collect, so the screen closes without building
        // the scanner.
        if (mAmount > 0) {
            init();
        } else {
            finish();
        }
    }

    /**
     * Builds the scanner into scanViewContainer and displays mAmountMdr as the amount, while
     * mAmount is what the pay request sends. It then hooks up channel switching and manual code
     * entry.
     */
    private void init() {
        createScanView((ViewGroup) findViewById(R.id.scanViewContainer));
        mTextAmount.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str(mAmountMdr));
        mTextFeeName.setText(Language.getString(Language.StringID.FEE_NAME));
        showPayChannelTab();
        mPayChannelTab.setOnTabListener(new PayChannelTab.OnTabListener() {
            // Always returns true. Tapping the current channel does nothing, and any other channel
            // only takes effect after the user confirms in the dialog.
            @Override
            public boolean onTouch(View v, PayChannel payChannel) {
                if (payChannel == mPayChannel) return true;
                Dialogs.showPayChannelChangeDialog(PayScanActivity.this, payChannel, (dlg, which) -> {
                    dlg.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // PROMPTPAY is not handled by this screen: confirming it opens PayActivity
                        // with the same amount and coupon, and leaves this screen and its channel
                        // as they were.
                        if (payChannel == PayChannel.PROMPTPAY) {
                            PayActivity.show(PayScanActivity.this, payChannel, mAmount, true, mCouponReq);
                        } else {
                            mPayChannel = payChannel;
                            showPayChannelTab();
                        }
                    }
                });
                return true;
            }
            @Override
            public void onChecked(View v, PayChannel payChannel) {
            }
        });
        // A typed code goes through the same handler path as a scanned one, with the same 100 ms
        // delay; empty input is ignored.
        etPaymentCode.setInputCallback(code -> {
            if (code != null && !TextUtils.isEmpty(code)) {
                sendMessageWithText(MSG_QRCODE_FOUND, EXTRA_CONTENT, code, 100);
            }
        });
    }

    /**
     * Applies mPayChannel to the whole screen: tab selection, tip text, colours, background, code
     * input lengths and the CNY line. It runs at start and after each confirmed channel change.
     */
    private void showPayChannelTab() {
        mPayChannelTab.setCurrentPayChannel(mPayChannel);
        // In manual mode the input is reset for the new channel, so a half-typed code from the
        // previous channel is not kept.
        if (mInputFlag) {
            switchUI(true);
            etPaymentCode.clear(mPayChannel);
        }
        showScanTip();
        switch (mPayChannel) {
            case WECHAT:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.CN);
                viewMain.setBackgroundColor(0xFF1EAA39);
                bgImage.setBackgroundResource(R.drawable.bg_pay_wechat);
                // Each channel passes its own five lengths to the code input, and they are set
                // again on every channel change.
                etPaymentCode.setInputLen(4, 4, 4, 6, 0);
                getViewHeader().setBackgroundColor(0xFF1EAA39);
                StatusBarUtil.setColor(this, 0xFF1EAA39, 0);
                // The CNY estimate uses the amount_rmb extra divided by 100 when it is above zero,
                // e.g. 12345 gives 123.45. With no such extra it converts mAmount through
                // Util.localmoney2rmb.
                if (LoginManager.getInstance().isDisplayRMB()) {
                    long moneyRmb = getIntent().getLongExtra("amount_rmb", 0);
                    mTextAmountCNY.setVisibility(View.VISIBLE);
                    mTextAmountCNY.setText(Html.fromHtml("<font color='#f76270'>≈ ¥ " + StringUtil.double2Str2((moneyRmb > 0 ? moneyRmb / 100.0f : Util.localmoney2rmb(mAmount))) + "</font> CNY"));
                } else {
                    mTextAmountCNY.setVisibility(View.GONE);
                }
                break;
            case ALIPAY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.CN);
                viewMain.setBackgroundColor(0xFF1677FF);
                bgImage.setBackgroundResource(R.drawable.bg_pay_alipay);
                etPaymentCode.setInputLen(4, 4, 4, 6, 0);
                getViewHeader().setBackgroundColor(0xFF1677FF);
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFF1677FF, 0);
                break;
            case TRUEMONEY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.TH);
                viewMain.setBackgroundColor(0xFFFE9327);
                bgImage.setBackgroundResource(R.drawable.bg_pay_truemoney);
                etPaymentCode.setInputLen(4, 4, 4, 2, 0);
                getViewHeader().setBackgroundColor(0xFFFE9327);
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFFFE9327, 0);
                break;
            case AIRPAY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.TH);
                viewMain.setBackgroundColor(0xFFFF6633);
                bgImage.setBackgroundResource(R.drawable.bg_pay_airpay);
                etPaymentCode.setInputLen(4, 4, 4, 4, 4);
                getViewHeader().setBackgroundColor(0xFFFF6633);
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFFFF6633, 0);
                break;
            case LINEPAY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.TH);
                viewMain.setBackgroundColor(0xFF01C24A);
                bgImage.setBackgroundResource(R.drawable.bg_pay_line);
                etPaymentCode.setInputLen(4, 4, 4, 0, 0);
                getViewHeader().setBackgroundColor(0xFF01C24A);
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFF01C24A, 0);
                break;
                // ALIPAYPLUS hides the channel tab and the switch button, so this screen offers no
                // channel change or manual entry for it. It shows a channel logo loaded by
                // GlideUtil from a remote and a local image path.
                case ALIPAYPLUS:
                    mPayChannelTab.setVisibility(View.GONE);
                    btnSwitch.setVisibility(View.GONE);
                    viewMain.setBackgroundColor(0xFF1677FF);
                    bgImage.setBackgroundResource(R.drawable.bg_scan_ap);
                    getViewHeader().setBackgroundColor(0xFF1677FF);
                    mTextAmountCNY.setVisibility(View.GONE);
                    StatusBarUtil.setColor(this, 0xFF1677FF, 0);
                    viewChannelIcon.setVisibility(View.VISIBLE);
                    GlideUtil.getInstance().showNoCache(this, ivChannelIcon, "https://files.vendor.example/kbp/img/scan_logo_ap.png", "images/scan_logo_ap.png");
                    break;
            // Any other channel leaves the previous styling in place.
            default:
                break;
        }
    }

    /**
     * Picks the tip from mInputFlag rather than from a parameter, so callers must update the flag
     * first. ALIPAYPLUS has one tip for both modes.
     */
    private void showScanTip() {
        switch (mPayChannel) {
            case WECHAT:
                mTextScanTip.setText(mInputFlag ? R.string.pay_input_wechat_tip : R.string.pay_scan_wechat_tip);
                break;
            case ALIPAY:
                mTextScanTip.setText(mInputFlag ? R.string.pay_input_alipay_tip : R.string.pay_scan_alipay_tip);
                break;
            case TRUEMONEY:
                mTextScanTip.setText(mInputFlag ? R.string.pay_input_truemoney_tip : R.string.pay_scan_truemoney_tip);
                break;
            case AIRPAY:
                mTextScanTip.setText(mInputFlag ? R.string.pay_input_airpay_tip : R.string.pay_scan_airpay_tip);
                break;
            case LINEPAY:
                mTextScanTip.setText(mInputFlag ? R.string.pay_input_linepay_tip : R.string.pay_scan_linepay_tip);
                break;
            case ALIPAYPLUS:
                mTextScanTip.setText(R.string.pay_qrcode_scan_tip);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_switch)
    public void onSwitch() {
        mInputFlag = !mInputFlag;
        switchUI(mInputFlag);
    }

    /**
     * With mode true, manual entry is shown, the scanner is stopped and the field is cleared; with
     * false, the camera is shown and scanning restarts. The button text names the other mode, the
     * one a tap switches to.
     */
    private void switchUI(boolean mode) {
        btnSwitch.setText(mode ? R.string.scan_payment_code : R.string.input_payment_code);
        showScanTip();
        if (mode) {
            scanViewContainer.setVisibility(View.GONE);
            inputViewContainer.setVisibility(View.VISIBLE);
            stopScan();
            etPaymentCode.clear(mPayChannel);
        } else {
            scanViewContainer.setVisibility(View.VISIBLE);
            inputViewContainer.setVisibility(View.GONE);
            startScan();
        }
    }

    /**
     * Posts at once; the network callbacks use this to hand their text over to mHandler.
     */
    private void sendMessageWithText(int what, String key, String text) {
        sendMessageWithText(what, key, text, 0);
    }

    /**
     * Wraps text in a Bundle under key. A positive delay posts it later; zero or less posts it
     * immediately.
     */
    private void sendMessageWithText(int what, String key, String text, long delay) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs after a confirmed payment. When a coupon was applied it is first marked used against
     * mKsherOrderNo, and the success screen opens whether that call succeeds or fails.
     */
    private void paySuccess(String time_end, String errmsg, String paydata) {
        if (mCouponReq != null) {
            mCouponReq.mch_order_no = mKsherOrderNo;
            NetworkAPI.getInstance().couponUse(mCouponReq, new NetworkAPI.NetworkCallback() {
                @Override
                public void onError(int code, String text) {
                    payResult(true, time_end, errmsg, paydata);
                }

                @Override
                public void onSuccess(int code, String text) {
                    payResult(true, time_end, errmsg, paydata);
                }
            });
        } else {
            payResult(true, time_end, errmsg, paydata);
        }
    }

    /**
     * Builds the error text. With no err_code it returns err_msg alone, and when both match
     * ignoring case it returns err_code alone. Otherwise err_msg 'Declined' and err_code 'E05'
     * give 'Declined(E05)'.
     */
    private String getErrMsg(QuickPayResult payResult) {
        return TextUtils.isEmpty(payResult.err_code) ? payResult.err_msg : payResult.err_code.equalsIgnoreCase(payResult.err_msg) ? payResult.err_code : payResult.err_msg + "(" + payResult.err_code + ")";
    }

    /**
     * Single dispatcher for the pay flow. It is built together with the activity, so it runs on
     * that thread's looper, and network callbacks reach the UI through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the screen is finishing, queued steps are dropped so nothing is shown, sent or
            // opened from it.
            if (isFinishing()) return;
            switch (msg.what) {
                // mPaying drops repeat codes that arrive while a payment is running or its order is
                // being checked. Only a failed pay request clears it.
                case MSG_QRCODE_FOUND: {
                    if (mPaying) return;
                    String content = msg.getData().getString(EXTRA_CONTENT);
                    // The loading dialog cannot be cancelled. It stays up through the pay request;
                    // later steps dismiss it or show it again with new text.
                    Loading.getInstance().show(PayScanActivity.this, getString(R.string.loading), false);
                    mPaying = true;
                    mTimeStamp = System.currentTimeMillis();
                    // quickPayEdc returns the order number at once, before its callback runs, so
                    // queries and result screens can use it.
                    mOrderNo = NetworkAPI.getInstance().quickPayEdc(mPayChannel, mAmount, content, new NetworkAPI.NetworkCallback() {
                        public void onError(int code, String text) {
                            mPaying = false;
                            // When offline, no result message is posted: the loading dialog goes
                            // and this screen stays up for another code.
                            if (NetUtil.isConnected(PayScanActivity.this)) {
                                sendMessageWithText(MSG_PAY_RESULT_ERROR, EXTRA_CONTENT, text);
                            } else {
                                Loading.getInstance().dismiss(PayScanActivity.this);
                                Util.showNetworkError(PayScanActivity.this, text);
                            }
                        }
                        public void onSuccess(int code, String text) {
                            sendMessageWithText(MSG_PAY_RESULT_SUCCESS, EXTRA_CONTENT, text);
                        }
                    });
                    break;
                }
                // A parsed response saves both order numbers. A success result is still confirmed
                // by an order query before the success screen, the same as NOTSURE. Any other
                // result goes to the fail screen with the raw response. An unparseable response
                // fails with its text, or with request_failed when the text is empty.
                case MSG_PAY_RESULT_SUCCESS: {
                    String text = msg.getData().getString(EXTRA_CONTENT);
                    QuickPayResult payResult = new QuickPayResult();
                    if (payResult.parse(text)) {
                        mKsherOrderNo = payResult.ksher_order_no;
                        mChannelOrderNo = payResult.channel_order_no;
                        if (payResult.isSuccess()) {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                        } else if ("NOTSURE".equalsIgnoreCase(payResult.result)) {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                        } else {
                            payResult(false, payResult.time_end, getErrMsg(payResult), text);
                        }
                    } else {
                        payResult(false, "", TextUtils.isEmpty(text) ? getString(R.string.request_failed) : text, "");
                    }
                    break;
                }
                // An online error on the pay request leaves the outcome unknown, so the flow ends
                // on the timeout screen rather than the fail screen.
                case MSG_PAY_RESULT_ERROR:
                    Loading.getInstance().dismiss();
                    payTimeout();
                    break;
                // Order numbers are only overwritten by non-empty values, so those from the pay
                // response are kept. NOTSURE or an unparseable body retries after QUERY_DELAY_TIME
                // until queryCount reaches QUERY_COUNT, then times out. SUCCESS goes through
                // paySuccess, and anything else fails without raw data.
                case MSG_ORDER_QUERY_SUCCESS: {
                    Loading.getInstance().dismiss();
                    String text = msg.getData().getString(EXTRA_CONTENT);
                    QuickPayResult payResult = new QuickPayResult();
                    if (payResult.parse(text)) {
                        if (!TextUtils.isEmpty(payResult.ksher_order_no)) mKsherOrderNo = payResult.ksher_order_no;
                        if (!TextUtils.isEmpty(payResult.channel_order_no)) mChannelOrderNo = payResult.channel_order_no;
                        if ("NOTSURE".equalsIgnoreCase(payResult.result)) {
                            if (queryCount >= QUERY_COUNT) {
                                payTimeout();
                            } else {
                                sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                            }
                        } else if ("SUCCESS".equalsIgnoreCase(payResult.result)) {
                            paySuccess(payResult.time_end, payResult.err_msg, text);
                        } else {
                            payResult(false, payResult.time_end, getErrMsg(payResult), "");
                        }
                    } else {
                        if (queryCount >= QUERY_COUNT) {
                            payTimeout();
                        } else {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                        }
                    }
                    break;
                }
                // A failed query is retried the same way as a NOTSURE one.
                case MSG_ORDER_QUERY_FAIL:
                    Loading.getInstance().dismiss();
                    if (queryCount >= QUERY_COUNT) {
                        payTimeout();
                    } else {
                        sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                    }
                    break;
                // Counts each query before sending it. The first query is count 1 and goes out
                // without delay; after each unsure or failed result another follows 1000 ms later.
                // When the fifth result is still unsure, the count of 5 ends the flow on the
                // timeout screen. A count above QUERY_COUNT resets to 0 and sends nothing.
                case MSG_ORDER_QUERY:
                    queryCount ++;
                    if (queryCount > QUERY_COUNT) {
                        queryCount =  0;
                        return;
                    }
                    Loading.getInstance().show(PayScanActivity.this, getString(R.string.user_is_paying), false);
                    NetworkAPI.getInstance().orderQueryEdc(mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, new NetworkAPI.NetworkCallback() {
                        public void onError(int code, String text) {
                            // Offline, the error is shown and the failure still goes through the
                            // retry path, unlike the pay request, which stops there.
                            if (NetUtil.isConnected(PayScanActivity.this)) {
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, text);
                            } else {
                                Util.showNetworkError(PayScanActivity.this, text);
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, text);
                            }
                        }
                        public void onSuccess(int code, String text) {
                            sendMessageWithText(MSG_ORDER_QUERY_SUCCESS, EXTRA_CONTENT, text);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Number of order queries sent so far in this flow; it is read and changed only on mHandler.
     */
    private int queryCount = 0;
    /**
     * At most this many order queries are sent.
     */
    private static final int QUERY_COUNT = 5;
    /**
     * Milliseconds between query retries; the first query after a pay response is not delayed.
     */
    private static final int QUERY_DELAY_TIME = 1000;

    /**
     * Camera result hook, where empty text is ignored. For TRUEMONEY, a code shorter than 14
     * characters (e.g. 12) is skipped: scanning resumes after 500 ms and nothing is paid. Other
     * codes are posted to mHandler after 100 ms.
     */
    @Override
    protected void onScanResult(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (mPayChannel == PayChannel.TRUEMONEY && text.length() < 14) {
                mHandler.postDelayed(() -> {
                    resumeScan();
                }, 500);
                return;
            }
            sendMessageWithText(MSG_QRCODE_FOUND, EXTRA_CONTENT, text, 100);
        }
    }

    /**
     * Opens PaySuccessActivity or PayFailActivity with the order details, then finishes this
     * screen so back does not return here. A missing time_end falls back to mTimeStamp, the moment
     * the pay request was sent.
     */
    private void payResult(boolean isSuccess, String time_end, String errmsg, String data) {
        Intent intent = new Intent(this, isSuccess ? PaySuccessActivity.class : PayFailActivity.class);
        if (TextUtils.isEmpty(time_end)) time_end = StringUtil.formatTime(mTimeStamp, null);
        PayResultBaseActivity.writeExtra(intent, mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo,
                mAmount, time_end, errmsg, data, mCouponReq);
        startActivity(intent);
        finish();
    }

    /**
     * Used when the outcome stays unknown. The coupon is not used here; it is given mKsherOrderNo
     * and sent on with coupon_code and coupon_total_fee as further extras. The time shown is
     * always the request time.
     */
    private void payTimeout() {
        Intent intent = new Intent(this, PayTimeoutActivity.class);
        if (mCouponReq != null) mCouponReq.mch_order_no = mKsherOrderNo;
        PayResultBaseActivity.writeExtra(intent, mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo,
                mAmount, StringUtil.formatTime(mTimeStamp, null), "", "", mCouponReq);
        intent.putExtra("coupon_code", mCouponCode);
        intent.putExtra("coupon_total_fee", mCouponTotalFee);
        startActivity(intent);
        finish();
    }
}
