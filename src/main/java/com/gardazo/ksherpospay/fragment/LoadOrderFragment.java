/*
 * Supplies a WebViewFragment that shows the dishes order summary for the logged-in merchant, with
 * the scan menu off and the drawer action handed to a Runnable set by the caller.
 */
package com.gardazo.ksherpospay.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.fragment.base.BaseLoadFragment;
import com.gardazo.ksherpospay.utils.LoginManager;

public class LoadOrderFragment extends BaseLoadFragment {
    /**
     * Must be set through setOnOpenDrawer before the web view fires its drawer action, because the
     * lambda calls run() on it without a null check.
     */
    private Runnable mOnOpenDrawer;

    @Override
    protected void initView() {
    }

    @Override
    protected Fragment onCreateFragment() {
        // For merchant 100, the relative path is /dishes/order/summary?mch_id=100, which
        // getShopFullUrl then expands.
        String url = Constants.getShopFullUrl(String.format("%s?mch_id=%s", "/dishes/order/summary", LoginManager.getInstance().getMerchId()));
        Fragment fragment = new WebViewFragment()
                .setOnOpenDrawer(() -> mOnOpenDrawer.run());

        Bundle bundle = new Bundle();
        bundle.putString("base_url", url);
        bundle.putBoolean("show_scan_menu", false);
        bundle.putInt("load_type", 11);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public LoadOrderFragment setOnOpenDrawer(Runnable onOpenDrawer) {
        this.mOnOpenDrawer = onOpenDrawer;
        return this;
    }
}
