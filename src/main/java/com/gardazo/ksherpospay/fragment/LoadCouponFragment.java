/*
 * Supplies a WebViewFragment that shows the coupon list for the logged-in operator and merchant,
 * with the scan menu off and the page type set to TYPE_COUPON; its drawer action opens the drawer
 * of the MainActivity instance.
 */
package com.gardazo.ksherpospay.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.fragment.base.BaseLoadFragment;
import com.gardazo.ksherpospay.utils.LoginManager;

public class LoadCouponFragment extends BaseLoadFragment {
    @Override
    protected void initView() {
    }

    @Override
    protected Fragment onCreateFragment() {
        // For operator 7 and merchant 100, the relative path becomes
        // Coupon/list?operator_id=7&mch_id=100 before getWebFullUrl expands it.
        String url = Constants.getWebFullUrl(String.format("%s?operator_id=%s&mch_id=%s", "Coupon/list", LoginManager.getInstance().getOperatorId(), LoginManager.getInstance().getMerchId()));
        Fragment fragment = new WebViewFragment()
                .setOnOpenDrawer(() -> MainActivity.getInstance().openDrawer());

        Bundle bundle = new Bundle();
        bundle.putString("base_url", url);
        bundle.putBoolean("show_scan_menu", false);
        bundle.putInt("load_type", WebViewFragment.TYPE_COUPON);
        fragment.setArguments(bundle);
        return fragment;
    }
}
