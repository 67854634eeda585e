/*
 * Lets the operator capture part or all of a held pre-authorization, entered either as an amount
 * or as a percentage of the hold, and submits it through NetworkAPI.tradePay. The hold comes from
 * the JSON in EXTRA_DATA, which is parsed into authData, and each key press keeps the two inputs
 * in step. A NOTSURE reply starts status polling on mHandler. MSG_ORDER_QUERY calls orderQueryEdc,
 * and its callbacks post success or fail messages that end the run, poll again after
 * QUERY_DELAY_TIME, or call payTimeout once QUERY_COUNT queries are used. A confirmed result opens
 * PreAuthSuccessActivity and closes this screen, and a subclass reuses the flow by changing the
 * request and mAuthType.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.AuthType;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.preauth.entity.AuthData;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.NumberPad;
import com.ksher.ksherboss.pro.R;

public class PreAuthCaptureActivity extends ViewHeaderActivity {

    /**
     * Intent key whose string value is the JSON parsed into authData; if the key is absent, the
     * screen finishes.
     */
    public final static String EXTRA_DATA = "data";
    /**
     * Bundle key for the text in every handler message: the reply body or error tip, or empty for
     * poll requests.
     */
    public final static String EXTRA_CONTENT = "content";
    protected final static int MSG_ORDER_QUERY_SUCCESS = 103;
    protected final static int MSG_ORDER_QUERY_FAIL = 104;
    protected final static int MSG_ORDER_QUERY = 106;
    /**
     * Poll limit: after trade() resets the counter, at most five status queries are sent before
     * payTimeout ends the run.
     */
    protected final static int QUERY_COUNT = 5;
    /**
     * Delay in milliseconds between a failed or unsure status reply and the next query.
     */
    protected final static int QUERY_DELAY_TIME = 1000;
    protected NumberPad numberPad;
    protected Button btnConfirm;
    protected TextView tvHoldCurrent;
    protected TextView tvAmountInput;
    protected TextView tvPercentInput;
    protected TextView tvFeeName;
    protected InputType inputType = InputType.AMOUNT;
    protected AuthData authData = new AuthData();
    /**
     * Amount still held, taken from authData.hold_amount; it caps amount input and is the base for
     * converting percentages.
     */
    protected double restAmount;
    /**
     * Time the trade was sent; it is shown as the completion time when the reply carries none.
     */
    protected long mTimeStamp = 0;
    /**
     * Merchant order number returned by the request call, reused by every status query and passed
     * to the result screen.
     */
    protected String mOrderNo = "";
    /**
     * Platform order number taken from replies; a status reply overwrites it only when its own
     * value is non-empty.
     */
    protected String mKsherOrderNo = "";
    /**
     * Sent to the result screen as auth_type; the release subclass changes it to RELEASE.
     */
    protected AuthType mAuthType = AuthType.CAPTURE;
    /**
     * Status queries issued in the current polling run, compared against QUERY_COUNT after each
     * reply.
     */
    protected int queryCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so all
     * three message kinds change fields and views one after another on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_ORDER_QUERY:
                    // Counts attempts of this run (each capture or release starts at zero); once
                    // more than QUERY_COUNT queries have been asked for, the counter resets and
                    // polling stops without a further request.
                    if (++queryCount > QUERY_COUNT) {
                        queryCount = 0;
                        return;
                    }
                    // A loading indicator is shown for each query and is dismissed when the
                    // success or fail message is handled.
                    Loading.getInstance().show(PreAuthCaptureActivity.this, getString(R.string.loading), false);
                    // Queries by both order numbers, always on the ALIPAY channel. The callbacks
                    // only post messages, so parsing and retry decisions happen below on the
                    // handler's thread.
                    NetworkAPI.getInstance().orderQueryEdc(PayChannel.ALIPAY, mOrderNo, mKsherOrderNo, "", new NetworkAPI.NetworkCallback() {
                        @Override
                        public void onError(int code, String tip) {
                            // Both branches post a fail message; when the device is offline, a
                            // network error is shown first.
                            if (NetUtil.isConnected(PreAuthCaptureActivity.this)) {
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, tip);
                            } else {
                                Util.showNetworkError(PreAuthCaptureActivity.this, tip);
                                sendMessageWithText(MSG_ORDER_QUERY_FAIL, EXTRA_CONTENT, tip);
                            }
                        }

                        @Override
                        public void onSuccess(int code, String content) {
                            sendMessageWithText(MSG_ORDER_QUERY_SUCCESS, EXTRA_CONTENT, content);
                        }
                    });
                    break;
                case MSG_ORDER_QUERY_SUCCESS:
                    Loading.getInstance().dismiss();
                    String content = msg.getData().getString(EXTRA_CONTENT);

                    // A reply that cannot be parsed is handled like NOTSURE and is retried until
                    // the limit.
                    FreezeResult result = new FreezeResult();
                    if (result.parse(content)) {
                        if (!TextUtils.isEmpty(result.ksher_order_no)) {
                            mKsherOrderNo = result.ksher_order_no;
                        }
                        // Example: after the third query, queryCount is 3, so NOTSURE schedules a
                        // fourth query one second later; once queryCount reaches 5, the run ends
                        // with payTimeout instead.
                        if ("NOTSURE".equalsIgnoreCase(result.result)) {
                            if (queryCount >= QUERY_COUNT) {
                                payTimeout();
                            } else {
                                sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                            }
                        } else if ("SUCCESS".equalsIgnoreCase(result.result)) {
                            paySuccess(result.time_end, result.err_msg, content, mAuthType);
                        } else {
                            // Any other result ends polling with a toast that shows the error
                            // code, or the error message when the code is empty.
                            String tip = TextUtils.isEmpty(result.err_code) ? result.err_msg : result.err_code;
                            Util.toast(PreAuthCaptureActivity.this, tip);
                        }
                    } else {
                        if (queryCount >= QUERY_COUNT) {
                            payTimeout();
                        } else {
                            sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                        }
                    }
                    break;
                case MSG_ORDER_QUERY_FAIL:
                    Loading.getInstance().dismiss();
                    // Failed queries are retried on the same schedule and limit as unsure replies.
                    if (queryCount >= QUERY_COUNT) {
                        payTimeout();
                    } else {
                        sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "", QUERY_DELAY_TIME);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_capture);

        numberPad = findViewById(R.id.number_pad);
        tvHoldCurrent = findViewById(R.id.tv_hold_current);
        tvAmountInput = findViewById(R.id.tv_amount_input);
        tvPercentInput = findViewById(R.id.tv_percent_input);
        tvFeeName = findViewById(R.id.tv_fee_name);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvFeeName.setText(Language.getString(Language.StringID.FEE_NAME));

        Intent intent = getIntent();
        // finish() only schedules closing, so onCreate still runs to the end with authData
        // unparsed.
        if (intent == null || !intent.hasExtra(EXTRA_DATA)) {
            finish();
        } else {
            String json = intent.getStringExtra(EXTRA_DATA);
            authData.parse(json);
        }

        restAmount = StringUtil.getDouble(authData.hold_amount);
        // Shows the hold formatted to two decimals, followed by the currency name.
        tvHoldCurrent.setText(StringUtil.double2Str2(restAmount) + " " + Language.getString(Language.StringID.FEE_NAME));
        // Starts in amount mode, which caps the pad at restAmount.
        setInputType(InputType.AMOUNT);
    }

    public void onNumberPadClick(View view) {
        String number = numberPad.keyClick(view.getId());
        if (number.length() <= 0) {
            number = "0";
        }
        if (inputType == InputType.AMOUNT) {
            tvAmountInput.setText(number);
            double amount = StringUtil.getDouble(number);
            // Example: with a hold of 200, typing 50 puts 25 in the percent field.
            double percent = amount / restAmount * 100d;
            tvPercentInput.setText(StringUtil.double2Str2(percent, true));
        } else if (inputType == InputType.PERCENT) {
            tvPercentInput.setText(number);
            double percent = StringUtil.getDouble(number);
            // Example: 25 percent of a 200 hold puts 50 in the amount field.
            double amount = percent / 100d * restAmount;
            tvAmountInput.setText(StringUtil.double2Str2(amount, true));
        }
        // Re-checks confirm after each key press, because either field may now be zero.
        refreshView();
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.view_amount:
                setInputType(InputType.AMOUNT);
                break;
            case R.id.view_percent:
                setInputType(InputType.PERCENT);
                break;
        }
    }

    /**
     * Loads the pad with the newly active field's current text so typing continues from it,
     * highlights that field, and sets the pad's upper bound to the rest amount or to 100.
     */
    protected void setInputType(InputType type) {
        inputType = type;
        switch (inputType) {
            case AMOUNT:
                numberPad.setNumber(tvAmountInput.getText().toString());
                tvAmountInput.setTextColor(0xFFF76270);
                tvPercentInput.setTextColor(0xFF646464);
                numberPad.setMaxNumber(restAmount);
                break;
            case PERCENT:
                numberPad.setNumber(tvPercentInput.getText().toString());
                numberPad.setMaxNumber(100d);
                tvAmountInput.setTextColor(0xFF646464);
                tvPercentInput.setTextColor(0xFFF76270);
                break;
        }
        refreshView();
    }

    /**
     * Confirm is enabled only when the active field parses to a positive value; the other field is
     * not checked.
     */
    protected void refreshView() {
        boolean enable = false;
        switch (inputType) {
            case AMOUNT:
                double amount = StringUtil.getDouble(tvAmountInput.getText().toString());
                enable = amount > 0;
                break;
            case PERCENT:
                double percent = StringUtil.getDouble(tvPercentInput.getText().toString());
                enable = percent > 0;
                break;
        }
        btnConfirm.setEnabled(enable);
    }

    public void onConfirm(View view) {
        // The capture runs only on the positive button; any other button just dismisses the
        // dialog.
        Dialogs.showCaptureFundsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        trade();
                        break;
                }
            }
        });
    }

    /**
     * Always reads the amount field, so in percent mode the converted amount shown there is what
     * gets sent.
     */
    protected double getAmount() {
        String sAmount = tvAmountInput.getText().toString();
        return StringUtil.getDouble(sAmount);
    }

    /**
     * Private, so the release subclass's trade() is a separate method and only this class's
     * onConfirm reaches this one.
     */
    private void trade() {
        mTimeStamp = System.currentTimeMillis();
        // Resets the poll counter so each new capture gets a full set of status queries.
        queryCount = 0;
        Loading.getInstance().show(PreAuthCaptureActivity.this, getString(R.string.loading), false);
        // The order number returned by the call is stored for later status queries and for the
        // result screen.
        mOrderNo = NetworkAPI.getInstance().tradePay(getAmount(), authData, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String tip) {
                Loading.getInstance().dismiss(PreAuthCaptureActivity.this);
                if (NetUtil.isConnected(PreAuthCaptureActivity.this)) {
                    Util.toast(PreAuthCaptureActivity.this, tip);
                } else {
                    Util.showNetworkError(PreAuthCaptureActivity.this, tip);
                }
            }

            @Override
            public void onSuccess(int code, String content) {
                Loading.getInstance().dismiss(PreAuthCaptureActivity.this);
                FreezeResult result = new FreezeResult();
                if (result.parse(content)) {
                    mKsherOrderNo = result.ksher_order_no;
                    if (result.isSuccess()) {
                        paySuccess(result.time_end, result.err_msg, content, mAuthType);
                    } else if ("NOTSURE".equalsIgnoreCase(result.result)) {
                        // An unsure result starts polling at once; only the later queries wait
                        // QUERY_DELAY_TIME.
                        sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                    } else {
                        String tip = TextUtils.isEmpty(result.err_code) ? result.err_msg : result.err_code;
                        Util.toast(PreAuthCaptureActivity.this, tip);
                    }
                } else {
                    // A reply that cannot be parsed is shown as its raw body, or as a generic
                    // failure text when the body is empty.
                    Util.toast(PreAuthCaptureActivity.this, TextUtils.isEmpty(content) ? getString(R.string.request_failed) : content);
                }
            }
        });
    }

    /**
     * 立即发送指定的message消息
     */
    protected void sendMessageWithText(int what, String type, String text) {
        // A zero delay makes the overload below post the message at once.
        sendMessageWithText(what, type, text, 0);
    }

    /**
     * 发送指定的延迟发送message消息
     */
    protected void sendMessageWithText(int what, String type, String text, long delay) {
        // Each message carries one string under the given key, which the handler reads back with
        // EXTRA_CONTENT.
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(type, text);
        msg.setData(bundle);
        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending status query must not run against a screen that has gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called when the poll limit is reached without a final result; it only shows a toast and
     * leaves the form open.
     */
    protected void payTimeout() {
        Util.toast(this, getString(R.string.request_failed));
    }

    protected void paySuccess(String timeEnd, String errMsg, String paydata, AuthType type) {
        payResult(timeEnd, errMsg, paydata, type);
    }

    protected void payResult(String time_end, String failTip, String paydata, AuthType type) {
        Intent intent = new Intent(this, PreAuthSuccessActivity.class);
        // Falls back to the time the trade was sent, formatted, when the reply has no end time.
        String timeEnd = TextUtils.isEmpty(time_end) ? StringUtil.formatTime(mTimeStamp, null) : time_end;
        intent.putExtra("auth_type", type.toString());
        PayResultBaseActivity.writeExtra(intent, PayChannel.ALIPAY,
                mOrderNo, mKsherOrderNo, "", getAmount(), timeEnd, failTip, paydata);
        startActivity(intent);
        // Closes this screen after starting the success screen.
        finish();
    }

    /**
     * Which field the number pad is currently editing.
     */
    protected enum InputType {
        AMOUNT,
        PERCENT
    }
}
