/*
 * Asks for a number and links it to an order. showForResult starts the screen with the order
 * number and the channel, the pad builds the number, and confirm sends both to updateMchOrderNo.
 * On a successful reply, the number goes back to the caller under DATA_POS_NO with RESULT_OK and
 * the screen closes; errors keep the user here to try again. The back key is consumed, so a
 * confirmed save is the only path in this code that finishes the screen.
 */
package com.gardazo.ksherpospay.japan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.japan.view.NumberTextView;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.ApiResult2;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.NumberPad;
import com.ksher.ksherboss.pro.R;

public class PosNoInputActivity extends ViewHeaderActivity {
    private static final String EXTRA_KSHER_ORDER_NO = "ksherOrderNo";
    private static final String EXTRA_PAYCHANNEL = "paychannel";

    public static final String DATA_POS_NO = "pos_no";

    private String ksherOrderNo = "";
    private String number;
    private PayChannel payChannel;
    private NumberPad numberPad;
    private NumberTextView numberTextView;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_no_input);

        Intent intent = getIntent();
        // Without an intent, the order number stays empty and payChannel stays null, so the
        // layout's default icon is kept.
        if (intent != null) {
            ksherOrderNo = intent.getStringExtra(EXTRA_KSHER_ORDER_NO);
            payChannel = PayChannel.from(intent.getStringExtra(EXTRA_PAYCHANNEL));
        }

        // Alipay and Alipay+ get their own success icon; every other channel keeps the layout's
        // icon.
        if (payChannel == PayChannel.ALIPAY || payChannel == PayChannel.ALIPAYPLUS) {
            ImageView ivSuccess = (ImageView) findViewById(R.id.iv_success);
            ivSuccess.setImageResource(R.drawable.ic_success_alipay);
        }


        numberPad = (NumberPad) findViewById(R.id.number_pad);
        numberTextView = (NumberTextView) findViewById(R.id.tv_number);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    public void onNumberPadClick(View view) {
        // keyClick returns the whole current text after the key press, which is shown and checked.
        // Confirm is enabled only at six or more characters, so 12345 keeps it off and 123456
        // turns it on.
        number = numberPad.keyClick(view.getId());
        numberTextView.setText(number);
        btnConfirm.setEnabled(number.length() >= 6);
    }

    public void onConfirm(View v) {
        // The loading dialog is non-cancellable and is dismissed in both callbacks.
        Loading.getInstance().show(this, getString(R.string.loading), false);
        NetworkAPI.getInstance().updateMchOrderNo(ksherOrderNo, number, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String msg) {
                Util.dismissLoading(PosNoInputActivity.this);
                Util.showNetworkError(PosNoInputActivity.this, msg);
            }

            @Override
            public void onSuccess(int code, String result) {
                Util.dismissLoading(PosNoInputActivity.this);
                ApiResult2 apiResult2 = new ApiResult2(result);
                if (apiResult2.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra(DATA_POS_NO, number);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The server's msg is shown in preference; when it is empty, the raw reply is
                    // shown instead.
                    Util.toast(PosNoInputActivity.this, !TextUtils.isEmpty(apiResult2.msg) ? apiResult2.msg : result);
                }
            }
        });
    }

    public static void showForResult(Activity activity, String ksherOrderNo, PayChannel payChannel, int requestCode) {
        Intent intent = new Intent(activity, PosNoInputActivity.class);
        intent.putExtra(EXTRA_KSHER_ORDER_NO, ksherOrderNo);
        // The channel is passed as its string form and rebuilt with PayChannel.from, so payChannel
        // must not be null here.
        intent.putExtra(EXTRA_PAYCHANNEL, payChannel.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
