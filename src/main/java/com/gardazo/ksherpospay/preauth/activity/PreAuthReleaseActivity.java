/*
 * Reuses the capture screen's amount and percent entry and its status polling to release part of a
 * held pre-authorization instead of capturing it. Only the title, confirm label, dialog, request
 * call and mAuthType differ. A NOTSURE reply hands over to the inherited handler, which queries
 * status and reports the outcome to the result screen as RELEASE.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.AuthType;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

public class PreAuthReleaseActivity extends PreAuthCaptureActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.pre_auth_release));
        btnConfirm.setText(R.string.pre_auth_release_confirm);
        // Set after super.onCreate, so it is in place before any trade can start.
        mAuthType = AuthType.RELEASE;
    }

    @Override
    public void onConfirm(View view) {
        // Overriding onConfirm is what routes the confirm button to this class's trade(), because
        // the parent's trade() is private.
        Dialogs.showReleaseFundsDialog(this, new DialogInterface.OnClickListener() {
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
     * Mirrors the parent's trade but sends unFreeze; the returned order number feeds the same
     * inherited polling and result screen.
     */
    private void trade() {
        mTimeStamp = System.currentTimeMillis();
        // Resets the inherited poll counter so each release gets a full set of status queries.
        queryCount = 0;
        Loading.getInstance().show(PreAuthReleaseActivity.this, getString(R.string.loading), false);
        mOrderNo = NetworkAPI.getInstance().unFreeze(getAmount(), authData, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String tip) {
                Loading.getInstance().dismiss(PreAuthReleaseActivity.this);
                if (NetUtil.isConnected(PreAuthReleaseActivity.this)) {
                    Util.toast(PreAuthReleaseActivity.this, tip);
                } else {
                    Util.showNetworkError(PreAuthReleaseActivity.this, tip);
                }
            }

            @Override
            public void onSuccess(int code, String content) {
                Loading.getInstance().dismiss(PreAuthReleaseActivity.this);
                FreezeResult result = new FreezeResult();
                if (result.parse(content)) {
                    // Uses the request number when the reply has one, otherwise the order number;
                    // later status queries use this value.
                    mKsherOrderNo = TextUtils.isEmpty(result.ksher_request_no) ? result.ksher_order_no : result.ksher_request_no;
                    if (result.isSuccess()) {
                        // The completion time comes from trans_time here, instead of time_end as
                        // in the capture flow.
                        paySuccess(result.trans_time, result.err_msg, content, mAuthType);
                    } else if ("NOTSURE".equalsIgnoreCase(result.result)) {
                        // Hands over to the inherited polling loop, which uses the same limit and
                        // delay as the capture flow.
                        sendMessageWithText(MSG_ORDER_QUERY, EXTRA_CONTENT, "");
                    } else {
                        String tip = TextUtils.isEmpty(result.err_code) ? result.err_msg : result.err_code;
                        Util.toast(PreAuthReleaseActivity.this, tip);
                    }
                } else {
                    Util.toast(PreAuthReleaseActivity.this, TextUtils.isEmpty(content) ? getString(R.string.request_failed) : content);
                }
            }
        });
    }
}
