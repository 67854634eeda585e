/*
 * Shows the daily transaction summary page in a child WebViewFragment and starts loading it once
 * the activity exists. The header's left icon becomes a back arrow; its drawer callback steps back
 * in the web view, while the back callback closes the host activity.
 */
package com.gardazo.ksherpospay.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.fragment.base.BaseLoadFragment;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

public class LoadTransactionFragment extends BaseLoadFragment {
    private WebViewFragment mFragment;

    @Override
    protected void initView() {
    }

    @Override
    protected Fragment onCreateFragment() {
        // For operator 7, rule 3 and merchant 100, the relative path is
        // KsherBoss/summary_of_day?operator_id=7&rule_id=3&mch_id=100 before getWebFullUrl expands
        // it.
        String url = Constants.getWebFullUrl(String.format("%s?operator_id=%s&rule_id=%s&mch_id=%s", "KsherBoss/summary_of_day", LoginManager.getInstance().getOperatorId(), LoginManager.getInstance().getRuleId(), LoginManager.getInstance().getMerchId()));
        mFragment = new WebViewFragment()
                .setOnOpenDrawer(() -> mFragment.goBack())
                .setOnBack(() -> mActivity.finish());
        mFragment.setCallBack(viewHeader -> {
            viewHeader.getLeftIcon().setVisibility(View.VISIBLE);
            // mActivity must be attached when this callback runs, because the drawable is fetched
            // through it.
            viewHeader.getLeftIcon().setImageDrawable(mActivity.getDrawable(R.drawable.nav_back));
        });

        Bundle bundle = new Bundle();
        bundle.putString("base_url", url);
        // Unlike the other loaders, this page enables the scan menu and uses TYPE_TRANSACTION.
        bundle.putBoolean("show_scan_menu", true);
        bundle.putInt("load_type", WebViewFragment.TYPE_TRANSACTION);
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
