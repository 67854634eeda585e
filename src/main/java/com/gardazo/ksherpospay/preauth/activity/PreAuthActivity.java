/*
 * Collects a pre-authorization amount on an on-screen number pad and hands it to the scan screen.
 * Each key press updates the stored digit string, the displayed amount and whether confirm is
 * enabled. Confirm parses that same string and passes the amount to PreAuthScanActivity.show.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.view.NumberPad;
import com.ksher.ksherboss.pro.R;

public class PreAuthActivity extends ViewHeaderActivity {

    /**
     * Digit string last returned by the number pad; it stays null until the first key press.
     */
    private String number;
    private NumberPad numberPad;
    private Button btnConfirm;
    private TextView tvNumber;
    private TextView tvFeeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.pre_auth_amount) + ":");
        numberPad = findViewById(R.id.number_pad);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvNumber = findViewById(R.id.tv_number);
        tvFeeName = findViewById(R.id.tv_fee_name);
        tvFeeName.setText(Language.getString(Language.StringID.FEE_NAME));
    }

    public void onNumberPadClick(View view) {
        number = numberPad.keyClick(view.getId());
        // An empty string is displayed as 0, but number itself keeps the empty value.
        String display = number.length() > 0 ? number : "0";
        tvNumber.setText(display);
        double amount = StringUtil.getDouble(number);
        // Confirm is enabled only when the string parses to a positive amount, so "0" leaves it
        // disabled.
        btnConfirm.setEnabled(amount > 0);
    }

    public void onConfirm(View view) {
        double amount = StringUtil.getDouble(number);
        PreAuthScanActivity.show(this, amount);
    }
}
