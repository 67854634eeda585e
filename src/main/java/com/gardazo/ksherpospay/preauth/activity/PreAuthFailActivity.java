/*
 * Shows the outcome of a failed pre-authorization, using paydata, errmsg and amount inherited from
 * PayResultBaseActivity. An error code of AUTH_CODE_INVALID switches the screen to a wrong-QR
 * title with a scan hint in place of the error text. Otherwise the mapped error text is shown.
 * Retry reopens the scan screen with the same amount, home returns to the main screen, and both
 * close this screen.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.view.ViewPreAuthInfo;
import com.ksher.ksherboss.pro.R;

public class PreAuthFailActivity extends PayResultBaseActivity {

    private FreezeResult freezeResult = new FreezeResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_fail);

        ViewPreAuthInfo viewPreAuthInfo = findViewById(R.id.viewInfo);
        // The parse result is ignored; if parsing fails, freezeResult keeps its fields as
        // constructed.
        freezeResult.parse(paydata);
        showViewPreAuthInfo(viewPreAuthInfo, freezeResult);

        TextView tvInfo = findViewById(R.id.tv_info);
        tvInfo.setText(getErrorMessage());

        if ("AUTH_CODE_INVALID".equals(freezeResult.err_code)) {
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.wrong_qr_code));
            // The error text and the QR hint are mutually exclusive: exactly one of them is
            // visible.
            findViewById(R.id.view_qrcode_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_qrcode_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_info).setVisibility(View.VISIBLE);
        }
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.btn_retry:
                PreAuthScanActivity.show(this, amount);
                finish();
                break;
        }
    }

    private String getErrorMessage() {
        // Two known codes map to localized texts; any other value is shown as it is.
        switch (errmsg) {
            case "AUTHCODEEXPIRE":
                return getString(R.string.wx_err_AUTHCODEEXPIRE);
            case "NOTENOUGH":
                return getString(R.string.wx_err_NOTENOUGH);
            default:
                return errmsg;
        }
    }
}
