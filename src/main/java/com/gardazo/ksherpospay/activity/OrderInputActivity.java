/*
 * Lets the user type an order check code and opens the order-status web page for it. The scan
 * button hands over to OrderScanActivity and finishes this screen; confirm trims the input and
 * either shows a toast for an empty code or builds the status URL in handleCode. onStop finishes
 * the activity, so once the web page or another screen covers it, it is gone.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.BasePayActivity;
import com.ksher.ksherboss.pro.R;

public class OrderInputActivity extends BasePayActivity{

    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_input);
        setCenterTitle(getResources().getString(R.string.check_order));
        enableBackButton();
        etInput = (EditText) findViewById(R.id.et_input);
        initIntentData();
    }

    private void initIntentData(){
    }

    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.btn_scan:
                startActivity(new Intent(this, OrderScanActivity.class));
                finish();
                break;
            case R.id.btn_confirm:
                final String checkCode = etInput.getText().toString() == null ? null : etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(checkCode)) {
                    handleCode(checkCode);
                } else {
                    Toast.makeText(this, getString(R.string.input_check_code_tip), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void handleCode(String code) {
        // The code is appended to the order_status path, then the Constants helpers add language
        // and client-type parameters before WebActivity opens it.
        WebActivity.show(this, Constants.urlContainsClientType(Constants.urlWithLang(Constants.getFullUrl("/KsherTrip/view/order_status" + "?code=" + code))), getString(R.string.check_order));
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }

    private void restartScan() {
        etInput.setText("");
    }

}
