/*
 * Lets the operator find a transaction to refund by its order number. Confirm trims the typed text
 * and, if anything is left, opens the transaction detail web page for the current operator and
 * that order; an empty field only shows a toast. Scan opens TradeQueryScanActivity instead, which
 * opens the same detail page from a scanned code.
 */
package com.gardazo.ksherpospay.japan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.TradeQueryScanActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

/**
 * Refund entry while POS numbers are on: the transaction is picked by its typed POS (merchant
 * order) number, or by scanning.
 */
public class RefundSelectActivity extends ViewHeaderActivity {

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
                // Trimming means a field holding only spaces counts as empty.
                String item = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(item)) {
                    // This is the same detail URL the scan screen builds from a scanned code, so
                    // both routes show the same page.
                    String url = Constants.getWebFullUrl("KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=" + item);
                    WebActivity.show(this, url, getString(R.string.transaction));
                } else {
                    Toast.makeText(this, getString(R.string.transaction_order_number_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_scan:
                // This screen is not finished here, so it stays in the back stack while scanning.
                startActivity(new Intent(this, TradeQueryScanActivity.class));
                break;
        }
    }
}
