/*
 * Lets the operator type an order number and opens that order's pre-authorization details in a web
 * page, or switch to scanning. Confirm trims the input, builds a details URL from the logged-in
 * operator id and the order number, and shows it in WebActivity. Empty input only shows a toast.
 * The scan button replaces this screen with PreAuthQueryScanActivity.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

public class PreAuthQueryInputActivity extends ViewHeaderActivity {

    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_query_input);
        setCenterTitle(getString(R.string.search_transaction));
        enableBackButton();

        etInput = findViewById(R.id.et_input);
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The trimmed text decides the outcome, so input made only of spaces counts as
                // empty.
                String item = etInput.getText().toString() == null ? null : etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(item)) {
                    // The order number is appended to the query string after trimming, together
                    // with the logged-in operator id.
                    String url = Constants.getWebFullUrl("KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=" + item);
                    WebActivity.show(this, url, getString(R.string.pre_auth_details));
                } else {
                    Toast.makeText(this, getString(R.string.transaction_order_number_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_scan:
                startActivity(new Intent(this, PreAuthQueryScanActivity.class));
                // This screen closes, so the typing and scanning screens replace each other
                // instead of stacking up.
                finish();
                break;
        }
    }
}
