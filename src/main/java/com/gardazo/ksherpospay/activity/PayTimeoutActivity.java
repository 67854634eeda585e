/*
 * Lets the cashier resolve a payment whose outcome is unknown by querying its status. Each
 * checkOrder call sends orderQueryEdc with the stored order numbers. A NOTSURE reply posts handler
 * message 1 to query again after 2000 ms; SUCCESS goes through paySuccess, which first reports
 * coupon use when couponReq is set; any other parsed result opens the failure screen. mCount caps
 * one polling run at ten queries, and mQuerying marks a query in flight so that push messages for
 * the same order start a check without overlapping one. The push callback is registered in
 * onCreate and removed, along with pending re-polls, in onDestroy.
 */
package com.gardazo.ksherpospay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.gardazo.ksherpospay.network.entity.QuickPayResult;
import com.gardazo.ksherpospay.utils.MessageManager;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.ViewTransactionInfo;
import com.ksher.ksherboss.pro.R;

public class PayTimeoutActivity extends PayResultBaseActivity {

    /**
     * Coupon details come from the launch intent; without those extras the code stays null and the
     * fee stays 0.
     */
    protected String mCouponCode;
    protected long mCouponTotalFee;
    /**
     * Queries made in the current polling run; 0 means no run is active and the loading dialog has
     * not yet been shown. It is reset to 0 after a reply that ends the run and when the cap is
     * passed, while onError leaves it as it is.
     */
    volatile int mCount = 0;
    /** True while a status query is in flight, until its reply is handled. */
    volatile boolean mQuerying = false;

    /**
     * Message 1 is the delayed re-poll posted on NOTSURE; it is dropped in onDestroy and when a
     * push starts a check instead.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                checkOrder();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_timeout);
        setCenterTitle(getString(R.string.collection));

        ViewTransactionInfo viewTransactionInfo = findViewById(R.id.viewInfo);
        // The inherited amount is shown as the total without being divided by 100, and the fee and
        // base amount rows are hidden.
        showViewTransactionInfo(viewTransactionInfo);

        viewTransactionInfo.getViewMdr().setVisibility(View.GONE);
        viewTransactionInfo.getViewTransAmount().setVisibility(View.GONE);
        viewTransactionInfo.getTotalAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(amount));
        
        Intent intent = getIntent();
        if(intent != null) {
            mCouponCode = intent.getStringExtra("coupon_code");
            mCouponTotalFee = intent.getLongExtra("coupon_total_fee", 0);
        }

        MessageManager.getInstance().registerMessageCallback(messageCallback);
    }


    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                exitDialog();
                break;
            case R.id.btn_check:
                checkOrder();
                break;
            default:
                break;
        }
    }

    private void checkOrder() {
        // The loading dialog opens only on the first query of a run. The counter is raised before
        // the check, so calls 1 to 10 each send a query, and the 11th dismisses the dialog, resets
        // the count and stops without a request.
        if (mCount == 0) {
            Loading.getInstance().show(PayTimeoutActivity.this, getString(R.string.checking), false);
        }
        mCount++;
        if (mCount > 10) {
            Loading.getInstance().dismiss();
            mCount = 0;
            return;
        }

        // Set before the request and cleared in onError on the callback thread or in onSuccess on
        // the UI thread, so a push that arrives in the meantime does not start a second query.
        mQuerying = true;
        NetworkAPI.getInstance().orderQueryEdc(payChannel, orderNo, ksherOrderNo, channelOrderNo, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, final String errmsg) {
                mQuerying = false;
                // With a connection, the error text is toasted on the UI thread, or request_failed
                // when the text is empty; without one, the Util helpers dismiss the loading dialog
                // and report the network error.
                if (NetUtil.isConnected(PayTimeoutActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Loading.getInstance().dismiss();
                            Toast.makeText(Application.getInstance(), TextUtils.isEmpty(errmsg) ? PayTimeoutActivity.this.getString(R.string.request_failed) : errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Util.dismissLoading(PayTimeoutActivity.this);
                    Util.showNetworkError(PayTimeoutActivity.this, errmsg);
                }
            }

            @Override
            public void onSuccess(int code, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQuerying = false;
                        QuickPayResult result = new QuickPayResult();
                        if (result.parse(content)) {
                            // Order numbers from the reply replace the stored ones, so the next
                            // query and the extras passed to the result screen use them.
                            ksherOrderNo = result.ksher_order_no;
                            channelOrderNo = result.channel_order_no;
                            // NOTSURE returns before the dismiss and reset below, so the loading
                            // dialog stays up and mCount keeps counting toward the cap across
                            // re-polls.
                            if ("NOTSURE".equalsIgnoreCase(result.result)) {
                                Toast.makeText(Application.getInstance(), Application.getInstance().getString(R.string.user_is_paying), Toast.LENGTH_SHORT).show();
                                Message msg = Message.obtain();
                                msg.what = 1;
                                mHandler.sendMessageDelayed(msg, 2000);
                                return;
                            } else if ("SUCCESS".equalsIgnoreCase(result.result)) {
                                paySuccess(result.time_end, result.err_msg, content);
                            } else {
                                payResult(false, result.time_end, result.err_msg, "");
                            }
                        } else {
                            // An unparseable reply is toasted as its raw content, or as
                            // request_failed when it is empty, and it ends the run.
                            Toast.makeText(Application.getInstance(), TextUtils.isEmpty(content) ? PayTimeoutActivity.this.getString(R.string.request_failed) : content, Toast.LENGTH_SHORT).show();
                        }
                        Loading.getInstance().dismiss();
                        mCount = 0;
                    }
                });
            }
        });
    }

    /**
     * With a coupon request, the success screen opens after couponUse answers, whether that call
     * succeeded or failed; without one it opens at once.
     */
    private void paySuccess(String time_end, String errmsg, String paydata) {
        if (couponReq != null) {
            NetworkAPI.getInstance().couponUse(couponReq, new NetworkAPI.NetworkCallback() {
                @Override
                public void onError(int code, String msg) {
                    payResult(true, time_end, errmsg, paydata);
                }

                @Override
                public void onSuccess(int code, String content) {
                    payResult(true, time_end, errmsg, paydata);
                }
            });
        } else {
            payResult(true, time_end, errmsg, paydata);
        }
    }

    /**
     * Forwards the order fields to the success or failure screen, with empty paydata for failures,
     * and finishes this screen so that back does not return to polling.
     */
    private void payResult(boolean result, String time_end, String errmsg, String paydata) {
        Intent intent = new Intent(this, result ? PaySuccessActivity.class : PayFailActivity.class);
        writeExtra(intent, payChannel, orderNo, ksherOrderNo, channelOrderNo, amount, time_end, errmsg, paydata, couponReq);
        startActivity(intent);
        finish();
    }

    /**
     * Confirming starts MainActivity without finishing this screen; any other button only closes
     * the dialog.
     */
    private void exitDialog() {
        Dialogs.showCloseScanPayDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(new Intent(PayTimeoutActivity.this, MainActivity.class));
                }
            }
        });
    }

    /**
     * Back asks for confirmation instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    @Override
    protected void onDestroy() {
        // Removing message 1 stops a scheduled re-poll from querying after the screen is gone; the
        // push callback is unregistered to match its registration in onCreate.
        mHandler.removeMessages(1);
        MessageManager.getInstance().unregisterMessageCallback(messageCallback);
        super.onDestroy();
    }

    private MessageManager.MessageCallback messageCallback = new MessageManager.MessageCallback() {
        @Override
        public void onNewMessage(PushMsg msg) {
            // Only pushes for this order's ksherOrderNo trigger a check; the callback may arrive
            // off the UI thread, hence runOnUiThread. A pending re-poll is dropped, so the check
            // takes its place instead of starting a second polling run; a query in flight is left
            // to answer for the push.
            if(msg.kon.equalsIgnoreCase(ksherOrderNo)) { // is current ksherOrderNo
                PayTimeoutActivity.this.runOnUiThread(() -> {
                    if (!mQuerying) {
                        mHandler.removeMessages(1);
                        checkOrder();
                    }
                });
            }
        }
    };
}
