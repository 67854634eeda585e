/*
 * Scans an order number and opens that order's pre-authorization details in WebActivity, or
 * switches to typed entry. createScanView places the scanner in the container view, and
 * onScanResult receives the scanned text.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

public class PreAuthQueryScanActivity extends ScanViewActivity {

    public final static String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_query_scan);
        setCenterTitle(getString(R.string.search_transaction));
        enableBackButton();
        ViewGroup flScanContainer = findViewById(R.id.scanViewContainer);
        createScanView(flScanContainer);
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_input:
                startActivity(new Intent(this, PreAuthQueryInputActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onScanResult(String content) {
        // An empty scan is ignored and the scanner stays open; a non-empty one opens the details
        // page and closes this screen.
        if (!TextUtils.isEmpty(content)) {
            // Builds the same URL form as typed entry, with the scanned text as order_no.
            String url = Constants.getWebFullUrl("KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=" + content);
            WebActivity.show(this, url, getString(R.string.pre_auth_details));
            finish();
        }
    }
}
