/*
 * Scans an order code with the camera view from ScanViewActivity and opens the order-status web
 * page for it. onScanResult ignores empty results and passes the rest to handleCode, which builds
 * the same URL as OrderInputActivity; the input button opens manual entry without finishing this
 * screen.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.ksher.ksherboss.pro.R;

/**
 * 订单状态查看
 */
public class OrderScanActivity extends ScanViewActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_scan);
        setCenterTitle(getString(R.string.check_order));
        enableBackButton();
        // The scan view is created inside scanViewContainer from this layout.
        createScanView((ViewGroup) findViewById(R.id.scanViewContainer));
    }

    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.btn_input:
                startActivity(new Intent(this, OrderInputActivity.class));
                // This screen stays open, so backing out of manual entry returns here.
                break;
        }
    }

    private void handleCode(String code) {
        WebActivity.show(this, Constants.urlContainsClientType(Constants.urlWithLang(Constants.getFullUrl("/KsherTrip/view/order_status" + "?code=" + code))), getString(R.string.check_order));
    }

    @Override
    protected void onScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            handleCode(result);
        }
    }
}
