/*
 * Hosts the coupon use records web page inside a child WebViewFragment and starts loading it once
 * the activity exists. onCreateFragment builds the page address and arguments and turns the
 * header's left icon into a back arrow, and the inherited load() call in onActivityCreated does
 * the rest.
 */
package com.gardazo.ksherpospay.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.fragment.base.BaseLoadFragment;
import com.ksher.ksherboss.pro.R;

public class CouponRecordFragment extends BaseLoadFragment {
    private WebViewFragment mFragment;

    @Override
    protected void initView() {
    }

    @Override
    protected Fragment onCreateFragment() {
        // The path is expanded by getFullUrl and then passed through urlWithLang before it is
        // handed over as base_url.
        String url = Constants.urlWithLang(Constants.getFullUrl("/coupon/use_records_v2?saas_app_id=YOUR_SAAS_APP_ID"));
        // The drawer callback steps back in the web view and the back callback closes the host
        // activity; the lambda reads mFragment only when it runs, so the field is already assigned
        // by then.
        mFragment = new WebViewFragment()
                .setOnOpenDrawer(() -> mFragment.goBack())
                .setOnBack(() -> mActivity.finish());
        mFragment.setCallBack(viewHeader -> {
            viewHeader.getLeftIcon().setVisibility(View.VISIBLE);
            viewHeader.getLeftIcon().setImageResource(R.drawable.nav_back);
        });

        Bundle bundle = new Bundle();
        bundle.putString("base_url", url);
        bundle.putBoolean("show_scan_menu", false);
        bundle.putInt("load_type", WebViewFragment.TYPE_COUPON_RECORD);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // load() is called after the super call, once the host activity exists.
        super.onActivityCreated(savedInstanceState);
        load();
    }
}
