/*
 * Shows the vouchers of one order and redeems the checked ones. The VoucherInfo from the intent
 * fills the adapter, and each check change re-runs refreshButton, which enables the use button
 * only while getCheckedCodes finds a usable, checked item. A click sends those codes with the
 * order number to couponUse_v3. The reply is parsed into a CouponResp and handed to
 * CouponResultActivity before this screen closes.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.adapter.VoucherAdapter;
import com.gardazo.ksherpospay.coupon.data.CouponResp;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.resp.VoucherInfo;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.google.gson.Gson;
import com.ksher.ksherboss.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vouchers of an order (extra "info") and redeems the checked usable ones together.
 */
public class VoucherActivity extends ViewHeaderActivity {

    private VoucherInfo mInfo;
    private VoucherAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        setCenterTitle(getString(R.string.voucher));
        enableBackButton();

        // The caller must supply a VoucherInfo under "info", because its getData is read straight
        // away.
        mInfo = (VoucherInfo) getIntent().getSerializableExtra("info");
        mAdapter = new VoucherAdapter(this);
        // A null voucher list becomes an empty one, so the adapter and getCheckedCodes can iterate
        // without null checks.
        mAdapter.setList(mInfo.getData() == null ? new ArrayList<>() : mInfo.getData());
        RecyclerView rvVoucher = findViewById(R.id.rv_voucher);
        rvVoucher.setLayoutManager(new LinearLayoutManager(this));
        rvVoucher.setAdapter(mAdapter);
        // Each check toggle recomputes the button state, and the call after it sets the state the
        // screen opens with.
        mAdapter.setOnCheckChanged((position, check) -> refreshButton());
        refreshButton();
    }

    /**
     * An item that is checked but cannot be used is skipped, so it neither enables the button nor
     * gets sent.
     */
    private List<String> getCheckedCodes() {
        List<String> codes = new ArrayList<>();
        for (VoucherInfo.VoucherItem item : mAdapter.getList()) {
            if (item.canUse() && item.isChecked()) {
                codes.add(item.coupon_code);
            }
        }
        return codes;
    }

    private void refreshButton() {
        findViewById(R.id.btn_use).setEnabled(!getCheckedCodes().isEmpty());
    }

    /**
     * The checked codes go as a JSON array in code_arr; the reply is shown on the result screen.
     */
    public void onViewClick(View view) {
        // The dialog cannot be cancelled by the user; it is dismissed either in onError or at the
        // start of showResult.
        Loading.getInstance().show(this, getString(R.string.loading), false);
        // The codes go as a JSON array string, e.g. checked codes A1 and B2 are sent as
        // ["A1","B2"].
        NetworkAPI.getInstance().couponUse_v3(mInfo.getOrder_no(), new Gson().toJson(getCheckedCodes()), new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // showResult dismisses the dialog and starts another activity, so it is posted to
                // the UI thread.
                runOnUiThread(() -> showResult(response));
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Util.dismissLoading(VoucherActivity.this);
                Util.showNetworkError(VoucherActivity.this, errorMessage);
            }
        });
    }

    private void showResult(String response) {
        Util.dismissLoading(this);
        CouponResp resp;
        try {
            // A reply that is not JSON of this shape makes Gson throw, and an empty reply parses
            // to null; both cases end up as resp null.
            resp = new Gson().fromJson(response, CouponResp.class);
        } catch (Throwable e) {
            resp = null;
        }
        if (resp == null) {
            // The raw reply text is shown instead, and the screen stays open so the user can try
            // again.
            Util.toast(this, response);
            return;
        }
        // Only code 0 counts as success; the result screen gets that flag and the server's
        // message.
        CouponResultActivity.show(this, resp.code == 0, resp.msg);
        finish();
    }
}
