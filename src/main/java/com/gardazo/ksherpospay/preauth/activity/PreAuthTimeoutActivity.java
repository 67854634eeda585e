/*
 * Lets the cashier settle a pre-authorization whose outcome is unknown by querying the server. The
 * check button calls checkOrder, which counts attempts in mCount and sends authQuery. A NOTSURE
 * reply posts MSG_CHECK_ORDER to mHandler, so another check runs two seconds later. Any other
 * parsed result goes through payResult to the success or failure screen and finishes this one.
 * mCount is shared by the button, the handler and both callbacks, and zero means no run is in
 * progress.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.ViewPreAuthInfo;
import com.ksher.ksherboss.pro.R;

public class PreAuthTimeoutActivity extends PayResultBaseActivity {
    private static final int MSG_CHECK_ORDER = 100;

    int mCount = 0;
    private FreezeResult freezeResult = new FreezeResult();
    /**
     * The handler is created while the activity is constructed on the UI thread, so delayed checks
     * run there and can touch views and mCount directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_CHECK_ORDER) {
                checkOrder();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_auth_timeout);

        // Fills freezeResult from the inherited paydata before the info view is drawn. The same
        // object is passed along with orderNo to every query.
        freezeResult.parse(paydata);

        ViewPreAuthInfo viewInfo = findViewById(R.id.viewInfo);
        showViewPreAuthInfo(viewInfo, freezeResult);
    }

    public void onViewClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_cancel:
                exitDialog();
                break;
            case R.id.btn_check:
                checkOrder();
                break;
        }
    }

    /**
     * Each call is one attempt: the first call moves mCount from 0 to 1 and shows the loading
     * dialog, and a request is sent while mCount is at most 10. Example: after nine NOTSURE
     * replies the tenth request goes out with mCount at 10. If that reply is also NOTSURE, the
     * delayed call makes mCount 11, so the else branch closes the loading dialog and resets the
     * count without sending anything.
     */
    private void checkOrder() {
        if (mCount == 0) {
            Loading.getInstance().show(PreAuthTimeoutActivity.this, getString(R.string.checking), false);
        }
        mCount++;
        if (mCount <= 10) {
            NetworkAPI.getInstance().authQuery(orderNo, freezeResult, new NetworkAPI.NetworkCallback() {
                @Override
                public void onSuccess(final int code, final String content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FreezeResult executeResult = new FreezeResult();
                            // The reply is handled on the UI thread. ksher_order_no is copied
                            // before branching, so both result screens receive the latest value
                            // through writeExtra.
                            boolean parse = executeResult.parse(content);
                            if (parse) {
                                ksherOrderNo = executeResult.ksher_order_no;
                                if ("NOTSURE".equalsIgnoreCase(executeResult.result)) {
                                    Toast.makeText(Application.getInstance(), Application.getInstance().getString(R.string.user_is_paying), Toast.LENGTH_SHORT).show();

                                    // keep the loading and the retry count while polling again
                                    Message msg = Message.obtain();
                                    msg.what = MSG_CHECK_ORDER;
                                    mHandler.sendMessageDelayed(msg, 2000);
                                    return;
                                } else if ("SUCCESS".equalsIgnoreCase(executeResult.result)) {
                                    paySuccess(executeResult.time_end, executeResult.err_msg, content);
                                } else {
                                    // Any parsed result other than NOTSURE or SUCCESS counts as a
                                    // failure, and the reply body is not passed on.
                                    payResult(false, executeResult.time_end, executeResult.err_msg, "");
                                }
                            } else {
                                // An unparsable reply shows its raw text, or a generic message
                                // when it is empty, and leaves the cashier on this screen to check
                                // again.
                                Toast.makeText(Application.getInstance(), TextUtils.isEmpty(content) ? getString(R.string.request_failed) : content, Toast.LENGTH_SHORT).show();
                            }
                            // Reached for every outcome except NOTSURE, which ends the run.
                            mCount = 0;
                            Loading.getInstance().dismiss();
                        }
                    });
                }

                @Override
                public void onError(int errcode, final String errmsg) {
                    // A network error ends the run, so the next check shows the loading dialog
                    // and starts a fresh run.
                    mCount = 0;
                    if (NetUtil.isConnected(PreAuthTimeoutActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Loading.getInstance().dismiss();
                                Toast.makeText(Application.getInstance(), TextUtils.isEmpty(errmsg) ? getString(R.string.request_failed) : errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Loading.getInstance().dismiss(PreAuthTimeoutActivity.this);
                        Util.showNetworkError(PreAuthTimeoutActivity.this, errmsg);
                    }
                }
            });
        } else {
            Loading.getInstance().dismiss();
            mCount = 0;
        }
    }

    private void paySuccess(String timeEnd, String errMsg, String jsonData) {
        payResult(true, timeEnd, errMsg, jsonData);
    }

    /**
     * Picks the success or failure screen and copies the inherited order fields plus the given end
     * time, message and JSON. It then finishes, so back does not return here.
     */
    private void payResult(boolean success, String timeEnd, String errMsg, String jsonData) {
        Class clazz;
        if (success) {
            clazz = PreAuthSuccessActivity.class;
        } else {
            clazz = PreAuthFailActivity.class;
        }
        Intent intent = new Intent(PreAuthTimeoutActivity.this, clazz);
        writeExtra(intent, payChannel, orderNo, ksherOrderNo,
                channelOrderNo, amount, timeEnd, errMsg, jsonData);
        startActivity(intent);
        finish();
    }

    private void exitDialog() {
        Dialogs.showCloseScanPayDialog(PreAuthTimeoutActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Navigates only for the positive button. This screen is not finished here.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(PreAuthTimeoutActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Back goes through the same confirmation as the cancel button instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes a check that a NOTSURE reply may have scheduled, so no poll fires after the
        // screen is destroyed.
        mHandler.removeMessages(MSG_CHECK_ORDER);

        super.onDestroy();
    }
}
