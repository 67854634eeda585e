package com.gardazo.ksherpospay.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.tools.CouponUtil;
import com.ksher.ksherboss.pro.R;

/**
 * Scans a coupon or voucher code, or takes it typed, and checks it with CouponUtil against the
 * amount and country from the extras; a failed check resumes scanning.
 */
public class CouponScanActivity extends ScanViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_scan);
        setCenterTitle(getString(R.string.check_coupon));
        enableBackButton();
        // The camera preview is placed into the container from the layout.
        createScanView(findViewById(R.id.scanViewContainer));
    }

    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_input) {
            EditText input = new EditText(this);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.coupon_code)
                    .setView(input)
                    .setPositiveButton(R.string.ok, (dialog, which) -> check(input.getText().toString().trim()))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    protected void onScanResult(String content) {
        if (TextUtils.isEmpty(content)) {
            // An empty scan is skipped and scanning resumes.
            resumeScan();
        } else {
            check(content);
        }
    }

    private void check(String code) {
        // A blank typed code does nothing; scanning stays as it was.
        if (!TextUtils.isEmpty(code)) {
            // resumeScan is the callback run when the check fails, so the camera picks up again.
            CouponUtil.getInstance().check(this, code, mAmount, mCountry, this::resumeScan);
        }
    }
}
