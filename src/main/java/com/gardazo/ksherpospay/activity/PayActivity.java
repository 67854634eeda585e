/*
 * Shows a payment QR code for an order that show has already created, then polls the order status
 * until the payment succeeds, fails or the order is closed. Polling runs through mHandler: a
 * MSG_ORDER_QUERY message triggers orderQueryEdc, and its callback posts a success or fail
 * message. The handler then either schedules the next query after QUERY_DELAY_TIME or hands the
 * result to paySuccess or payResult, which open the result screen and finish. The mClosed flag is
 * shared by all these steps, and stopQuery sets it so later messages and callbacks are dropped.
 * Leaving or switching channel goes through orderClose, which closes the order on the server for
 * every channel but PromptPay.
 */
package com.gardazo.ksherpospay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.coupon.data.CouponReq;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.CloseResult;
import com.gardazo.ksherpospay.network.entity.JsapiPayResult;
import com.gardazo.ksherpospay.network.entity.PayResult;
import com.gardazo.ksherpospay.utils.AudioUtil;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StatusBarUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.PayChannelTab;
import com.ksher.ksherboss.pro.R;

public class PayActivity extends ViewHeaderActivity {

    /**
     * Key for the raw jsapiPayEdc response text, which onCreate parses again into a
     * JsapiPayResult.
     */
    public final static String EXTRA_CONTENT = "content";
    /**
     * Amount passed to show, kept so a channel switch can request a new order for it; it can
     * differ from mAmount, which comes from the server's total_fee.
     */
    public final static String EXTRA_ORIGINAL_AMOUNT = "original_amount";
    public final static String EXTRA_COUPON_USEIN = "coupon_used_in";
    /**
     * Delay between status queries while the order is still pending or a query failed.
     */
    private static final int QUERY_DELAY_TIME = 3000;

    /**
     * Handler message codes: MSG_ORDER_QUERY starts a network query, and the two result codes
     * carry its response text under the "content" key.
     */
    private static final int MSG_ORDER_QUERY_SUCCESS = 103;
    private static final int MSG_ORDER_QUERY_FAIL = 104;
    private static final int MSG_PLAY_SOUND = 105;
    private static final int MSG_ORDER_QUERY = 106;

    @BindView(R.id.bg_image)
    ImageView bgImage;
    @BindView(R.id.tv_amount)
    TextView mTextAmount;
    @BindView(R.id.tv_amount_cny)
    TextView mTextAmountCNY;
    @BindView(R.id.tv_fee_name)
    TextView mTextFeeName;
    @BindView(R.id.tv_order_no)
    TextView mTextOrderNo;
    @BindView(R.id.iv_qrcode)
    ImageView mImageCode;
    @BindView(R.id.tv_pay_scan_tip)
    TextView mTextScanTip;
    @BindView(R.id.view_main)
    View viewMain;
    @BindView(R.id.tab_paychannel)
    PayChannelTab mPayChannelTab;

    /**
     * Parsed create-order response; it supplies the QR image, the amounts and the first order
     * numbers.
     */
    private JsapiPayResult mJsapiPayResult;
    /**
     * Amount in major units, derived from the server's total_fee, which is in minor units.
     */
    private double mAmount;
    private double mOriginalAmount;
    /**
     * Order identifiers sent with every query and close request; the Ksher and channel numbers are
     * replaced whenever a query response carries non-empty values.
     */
    private String mOrderNo = "";
    private String mKsherOrderNo = "";
    private String mChannelOrderNo = "";
    private PayChannel mPayChannel;
    /**
     * Time the order screen was created, used as the transaction time when the server reports
     * none.
     */
    private long mTimeStamp = 0;

    /**
     * Coupon to redeem once payment succeeds; null when the order was started without one.
     */
    private CouponReq mCouponReq;

    /**
     * Set by stopQuery; while true, the handler and the query callbacks ignore every message, so
     * no result screen opens after closing or destroying.
     */
    private boolean mClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        bindView();
        setCenterTitle(getString(R.string.collection));
        enableBackButton();
        // The header back icon asks before closing, just as the hardware back key does.
        getViewHeader().getLeftIcon().setOnClickListener(v -> exitDialog());

        Intent intent = getIntent();
        // Without the create-order response there is nothing to show, so the screen closes at
        // once.
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            mJsapiPayResult = new JsapiPayResult();
            mJsapiPayResult.parse(intent.getStringExtra(EXTRA_CONTENT));
            mPayChannel = PayChannel.from(intent.getStringExtra("channel"));
            mOriginalAmount = intent.getDoubleExtra(EXTRA_ORIGINAL_AMOUNT, 0);
            mCouponReq = (CouponReq) intent.getSerializableExtra(EXTRA_COUPON_USEIN);
            // total_fee is in minor units: 12345 becomes 123.45.
            mAmount = mJsapiPayResult.total_fee / 100.0;
            mOrderNo = mJsapiPayResult.mch_order_no;
            mTimeStamp = System.currentTimeMillis();
            // The Ksher order number is also published in the shared Constants field for other
            // parts of the app.
            Constants.CURRENT_KSHER_ORDER_NO = mKsherOrderNo = mJsapiPayResult.ksher_order_no;
            init();
        } else {
            finish();
        }

    }

    private void init() {
        // The QR image arrives base64-encoded in the create response and is decoded to a bitmap
        // here.
        mImageCode.setImageBitmap(Util.base64ToBitmap(mJsapiPayResult.imgdat));
        mTextAmount.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str(mAmount));
        // rmb_total_fee is also in minor units and is formatted with double2Str2; the switch below
        // decides whether this line is visible for each channel.
        mTextAmountCNY.setText(Html.fromHtml("<font color='#f76270'>≈ ¥ " + StringUtil.double2Str2(mJsapiPayResult.rmb_total_fee / 100.0) + "</font> CNY"));
        mTextFeeName.setText(Language.getString(Language.StringID.FEE_NAME));
        if (!TextUtils.isEmpty(mKsherOrderNo))
            mTextOrderNo.setText("NO." + mKsherOrderNo);
        else
            mTextOrderNo.setVisibility(View.GONE);
        mPayChannelTab.setCurrentPayChannel(mPayChannel);
        // The first status query waits 5 seconds, giving the customer time to scan; later queries
        // use QUERY_DELAY_TIME.
        sendMessageWithText(MSG_ORDER_QUERY, "content", "", 5000);

        // The voice prompt is on unless the preference is set to false; it plays 2 seconds after
        // the screen opens.
        if (Pref.getBoolean(this, "open_voice_prompt", true))
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_SOUND, 2000);

        // Themes the screen per channel; only WeChat may show the CNY estimate, and only when the
        // account displays RMB. Any other channel falls to default and keeps the layout as it is.
        switch (mPayChannel) {
            case WECHAT:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.CN);
                viewMain.setBackgroundColor(0xFF1EAA39);
                bgImage.setBackgroundResource(R.drawable.bg_pay_wechat);
                getViewHeader().setBackgroundColor(0xFF1EAA39);
                mTextScanTip.setText(getString(R.string.pay_wechat_scan_tip));
                mTextAmountCNY.setVisibility(LoginManager.getInstance().isDisplayRMB() ? View.VISIBLE : View.GONE);
                StatusBarUtil.setColor(this, 0xFF1EAA39, 0);
                break;
            case ALIPAY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.CN);
                viewMain.setBackgroundColor(0xFF1677FF);
                bgImage.setBackgroundResource(R.drawable.bg_pay_alipay);
                getViewHeader().setBackgroundColor(0xFF1677FF);
                mTextScanTip.setText(getString(R.string.pay_alipay_scan_tip));
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFF1677FF, 0);
                break;
            case PROMPTPAY:
                mPayChannelTab.setShowType(PayChannelTab.ShowType.TH);
                viewMain.setBackgroundColor(0xFF24649B);
                bgImage.setBackgroundResource(R.drawable.bg_pay_prompt);
                getViewHeader().setBackgroundColor(0xFF24649B);
                mTextScanTip.setText(R.string.pay_promptpay_scan_tip);
                mTextAmountCNY.setVisibility(View.GONE);
                StatusBarUtil.setColor(this, 0xFF24649B, 0);
                break;
            default:
                break;
        }

        mPayChannelTab.setOnTabListener(new PayChannelTab.OnTabListener() {
            @Override
            public boolean onTouch(View view, final PayChannel payChannel) {
                // Touching the current channel does nothing; another channel is taken only after
                // the dialog's positive button, which closes this order and opens one on the new
                // channel.
                if (payChannel == mPayChannel) return true;
                Dialogs.showPayChannelChangeDialog(PayActivity.this, payChannel, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        orderClose(payChannel);
                    }
                });

                return true;
            }

            @Override
            public void onChecked(View view, PayChannel payChannel) {
                // PromptPay is excluded here; for other channels the current order is closed and
                // replaced by one on the checked channel.
                if (payChannel != PayChannel.PROMPTPAY) {
                    orderClose(payChannel);
                }
            }
        });

    }

    /**
     * The shorter overloads all end in the seven-argument show, with an empty coupon code, a zero
     * coupon fee and a null CouponReq where none is given.
     */
    public static void show(final Activity activity, final PayChannel payChannel, final double
            amount, final boolean isFinish, CouponReq couponReq) {
        PayActivity.show(activity, payChannel, amount, "", 0, isFinish, couponReq);
    }

    public static void show(final Activity activity, final PayChannel payChannel, final double amount, final boolean isFinish) {
        PayActivity.show(activity, payChannel, amount, "", 0, isFinish);
    }

    public static void show(final Activity activity, final PayChannel payChannel, final double
            amount, String couponCode, long couponTotalFee, final boolean isFinish) {
        PayActivity.show(activity,payChannel,amount,couponCode,couponTotalFee,isFinish,null);
    }

    /**
     * Creates the order on the server first and opens PayActivity only if that succeeds.
     * couponCode and couponTotalFee go into the intent extras, not into the jsapiPayEdc request.
     * With isFinish, the calling activity is finished after the new screen starts, as a channel
     * switch from PayActivity itself requests.
     */
    public static void show(final Activity activity, final PayChannel payChannel, final double
            amount, String couponCode, long couponTotalFee, final boolean isFinish, CouponReq couponReq) {
        // Non-cancelable loading dialog; both callbacks dismiss it before acting.
        Loading.getInstance().show(activity, activity.getString(R.string.loading), false);
        NetworkAPI.getInstance().jsapiPayEdc(payChannel, amount, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String content) {
                Util.dismissLoading(activity);
                Util.showNetworkError(activity, content);
            }

            @Override
            public void onSuccess(int code, String content) {
                Util.dismissLoading(activity);
                JsapiPayResult result = new JsapiPayResult();
                // A response that cannot be parsed is toasted as raw text.
                if (!result.parse(content)) {
                    Util.toast(activity, content);
                    return;
                }
                if (result.isSuccess()) {
                    Intent intent = new Intent(activity, PayActivity.class);
                    // The raw response is passed on instead of the parsed object, and onCreate
                    // parses it again.
                    intent.putExtra(PayActivity.EXTRA_CONTENT, content);
                    intent.putExtra("channel", payChannel.toString());
                    intent.putExtra(EXTRA_ORIGINAL_AMOUNT, amount);
                    intent.putExtra("coupon_code", couponCode);
                    intent.putExtra("coupon_total_fee", couponTotalFee);
                    intent.putExtra(EXTRA_COUPON_USEIN, couponReq);
                    activity.startActivity(intent);
                    if (isFinish)
                        activity.finish();
                } else {
                    // Falls back to the raw response when the server gives no err_msg.
                    Util.toast(activity, TextUtils.isEmpty(result.err_msg) ? content : result.err_msg);
                }
            }
        });
    }


    /**
     * Created with the looper of the thread constructing the activity, so all polling steps and UI
     * changes run there, one message at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message after stopQuery is dropped, including the delayed sound.
            if (mClosed) return;
            switch (msg.what) {
                case MSG_ORDER_QUERY_SUCCESS: {
                    Bundle bundle = msg.getData();
                    final String result = bundle.getString("content");
                    PayResult jsResult = new PayResult();
                    if (jsResult.parse(result)) {
                        // Each parsed query response also refreshes the merchant and channel cash
                        // rates held by LoginManager.
                        LoginManager.getInstance().setRate(jsResult.mch_to_cash, jsResult.channel_to_cash);
                        if (!TextUtils.isEmpty(jsResult.ksher_order_no))
                            mKsherOrderNo = jsResult.ksher_order_no;

                        if (!TextUtils.isEmpty(jsResult.channel_order_no)) {
                            mChannelOrderNo = jsResult.channel_order_no;
                        }

                        // The NOTSURE and NOTPAY results and the KSHER_ERROR_ORDER_NO error code
                        // schedule another query after 3 seconds; SUCCESS ends in paySuccess, and
                        // any other result is treated as a failed payment.
                        if ("NOTSURE".equalsIgnoreCase(jsResult.result)
                                || "NOTPAY".equalsIgnoreCase(jsResult.result)
                                || "KSHER_ERROR_ORDER_NO".equalsIgnoreCase(jsResult.err_code)) {
                            sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);

                        } else if ("SUCCESS".equalsIgnoreCase(jsResult.result)) {
                            paySuccess(jsResult.time_end, jsResult.err_msg, result);
                        } else {
                            payResult(false, jsResult.time_end, jsResult.err_msg, "");
                        }
                    } else {
                        // A response that cannot be parsed is retried like a pending one instead
                        // of ending the payment.
                        sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);
                    }
                }
                break;
                case MSG_ORDER_QUERY_FAIL: {
                    // Network errors do not end the payment; polling continues every 3 seconds
                    // until a result arrives or the order is closed.
                    sendMessageWithText(MSG_ORDER_QUERY, "content", "", QUERY_DELAY_TIME);
                }
                break;
                case MSG_PLAY_SOUND: {
                    // Starts as WECHAT, so a channel not listed below still gets a sound.
                    AudioUtil.SoundType soundType = AudioUtil.SoundType.WECHAT;
                    switch (mPayChannel) {
                        case WECHAT:
                            soundType = AudioUtil.SoundType.WECHAT;
                            break;
                        case ALIPAY:
                            soundType = AudioUtil.SoundType.ALIPAY;
                            break;
                        case PROMPTPAY:
                            soundType = AudioUtil.SoundType.PROMPT_PAY;
                            break;
                    }
                    AudioUtil.getInstance()
                            .playSound(PayActivity.this, soundType);
                }
                break;
                case MSG_ORDER_QUERY: {
                    // The order numbers are read when the query is sent, so numbers learned from
                    // earlier responses are used. The callbacks check mClosed too, because a
                    // response may arrive after the order was closed.
                    NetworkAPI.getInstance().orderQueryEdc(mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String content) {
                            if (mClosed) return;
                            sendMessageWithText(MSG_ORDER_QUERY_FAIL, "content", content);
                        }

                        @Override
                        public void onSuccess(int code, String content) {
                            if (mClosed) return;
                            sendMessageWithText(MSG_ORDER_QUERY_SUCCESS, "content", content);
                        }
                    });
                }
                break;
            }
        }
    };

    private void sendMessageWithText(int msgId, String key, String content) {
        sendMessageWithText(msgId, key, content, 0);
    }

    /**
     * A positive delay posts the message for later, while zero or a negative value sends it at
     * once; each call builds a new Message carrying content under key.
     */
    private void sendMessageWithText(int msgId, String key, String content, long delay) {
        Message msg = new Message();
        msg.what = msgId;
        Bundle bundle = new Bundle();
        bundle.putString(key, content);
        msg.setData(bundle);

        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * With a coupon, the merchant order number is attached and the coupon is redeemed before the
     * success screen opens; that screen opens whether redemption succeeds or fails.
     */
    private void paySuccess(final String time_end, final String errmsg, final String paydata) {

        if (mCouponReq != null) {
            mCouponReq.mch_order_no = mOrderNo;
            NetworkAPI.getInstance().couponUse(mCouponReq, new NetworkAPI.NetworkCallback() {
                @Override
                public void onError(int code, String content) {
                    payResult(true, time_end, errmsg, paydata);
                }

                @Override
                public void onSuccess(int code, String content) {
                    payResult(true, time_end, errmsg, paydata);
                }
            });
            return;
        }

        payResult(true, time_end, errmsg, paydata);
    }

    /**
     * Picks the success or failure screen, passes all order data through
     * PayResultBaseActivity.writeExtra and finishes, so back does not return to the QR code.
     */
    private void payResult(boolean payOk, String time_end, String errmsg, String paydata) {
        Intent intent;
        if (payOk) {
            intent = new Intent(this, PaySuccessActivity.class);
        } else {
            intent = new Intent(this, PayFailActivity.class);
        }
        // If the server gives no end time, the time this order's QR code was shown is used.
        if (TextUtils.isEmpty(time_end))
            time_end = StringUtil.formatTime(mTimeStamp, null);


        PayResultBaseActivity.writeExtra(intent, mPayChannel, mOrderNo,
                mKsherOrderNo, mChannelOrderNo, mAmount, time_end, errmsg, paydata
                , mCouponReq);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so that no query or result screen follows a destroyed activity.
        stopQuery();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through exitDialog, the same as the header icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PromptPay closes at once without asking; other channels close only after the dialog's
     * positive button.
     */
    private void exitDialog() {
        if (mPayChannel == PayChannel.PROMPTPAY) {
            orderClose(null);
        } else {
            Dialogs.showCloseOrderDialog(this, (dialog, which) -> {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    orderClose(null);
                }
            });
        }
    }

    /**
     * A null change2Channel means leaving the payment, and a non-null one means replacing this
     * order with one on that channel. Polling is stopped first so no result arrives while the
     * order is closing.
     */
    private void orderClose(final PayChannel change2Channel) {
        stopQuery();
        // For PromptPay no close request is sent: a switch goes to PayScanActivity with the
        // original amount and the coupon, and leaving just finishes.
        if(mPayChannel == PayChannel.PROMPTPAY){
            if (change2Channel != null) {
                PayScanActivity.showPay(this, mOriginalAmount, change2Channel, true, mCouponReq);
            } else {
                finish();
            }
        }else {
            // Shows loading text when switching and canceling text when leaving.
            Loading.getInstance().show(this, getString(change2Channel != null ? R.string.loading : R.string.canceling));
            NetworkAPI.getInstance()
                    .orderCloseEdc(mPayChannel, mOrderNo, mKsherOrderNo, mChannelOrderNo, new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String content) {
                            // A failed close request still leaves the screen, with polling already
                            // stopped.
                            Util.dismissLoading(PayActivity.this);
                            Util.showNetworkError(PayActivity.this, content);
                            finish();
                        }

                        @Override
                        public void onSuccess(int code, String content) {
                            Util.dismissLoading(PayActivity.this);
                            CloseResult result = new CloseResult(content);
                            if (result.isSuccess()) {
                                // After a successful close, a switch opens a new order on the
                                // chosen channel, while leaving starts MainActivity without
                                // finishing this activity.
                                if (change2Channel != null) {
                                    PayActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // isFinish true makes the new order's show call finish
                                            // this activity once the new screen starts.
                                            PayActivity.show(PayActivity.this, change2Channel, mOriginalAmount, true, mCouponReq);
                                        }
                                    });
                                } else
                                    startActivity(new Intent(PayActivity.this, MainActivity.class));
                            } else {
                                Util.toast(PayActivity.this, result.getErrorInfo());
                                // The server refused to close, so the order stays open: the flag
                                // is cleared and polling resumes one second later.
                                mClosed = false;
                                sendMessageWithText(MSG_ORDER_QUERY, "content", "", 1000);
                            }
                        }
                    });
        }

    }

    /**
     * Only pending MSG_ORDER_QUERY messages are removed; other queued messages stay but are
     * dropped by the mClosed check.
     */
    private void stopQuery() {
        mClosed = true;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ORDER_QUERY);
        }
    }
}
