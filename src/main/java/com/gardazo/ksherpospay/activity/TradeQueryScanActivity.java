package com.gardazo.ksherpospay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.japan.activity.RefundSelectActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthQueryScanActivity;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

/**
 * Looks up a transaction by scanning its order number; the pre-auth twin with the title taken
 * from the "title" extra and the details shown as a transaction.
 */
public class TradeQueryScanActivity extends PreAuthQueryScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's title is kept when the caller passes no title.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }
    }

    /**
     * Typing the number goes to the transaction input screen, not the pre-auth one.
     */
    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_input) {
            startActivity(new Intent(this, RefundSelectActivity.class));
            // Closes the scanner so back from the input screen does not return to it.
            finish();
        }
    }

    @Override
    protected void onScanResult(String content) {
        // An empty scan is ignored and the scanner stays open.
        if (!TextUtils.isEmpty(content)) {
            // The scanned text is put into the query as it is, the same URL the typed number uses.
            String url = Constants.getWebFullUrl("KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=" + content);
            WebActivity.show(this, url, getString(R.string.transaction));
            finish();
        }
    }
}
