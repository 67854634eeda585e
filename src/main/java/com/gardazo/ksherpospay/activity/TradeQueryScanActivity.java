package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.gardazo.ksherpospay.Constants;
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
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }
    }

    @Override
    protected void onScanResult(String content) {
        if (!TextUtils.isEmpty(content)) {
            String url = Constants.getWebFullUrl("KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=" + content);
            WebActivity.show(this, url, getString(R.string.transaction));
            finish();
        }
    }
}
