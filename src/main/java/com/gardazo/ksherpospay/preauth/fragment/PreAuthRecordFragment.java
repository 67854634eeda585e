/*
 * Shows the logged-in merchant's pre-authorization records in an embedded web page.
 * onCreateFragment builds a WebViewFragment with the page address, navigation handlers and header
 * setup. onActivityCreated then calls the inherited load once the host activity exists.
 */
package com.gardazo.ksherpospay.preauth.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.fragment.WebViewFragment;
import com.gardazo.ksherpospay.fragment.base.BaseLoadFragment;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class PreAuthRecordFragment extends BaseLoadFragment {

    private WebViewFragment mFragment;

    @Override
    protected Fragment onCreateFragment() {
        // The merchant id goes into the query string of the relative path, and the two Constants
        // helpers turn that path into the final address.
        String baseUrl = Constants.urlWithLang(Constants.getFullUrl("/KsherBoss/pre_authorization_info?mch_id=" + LoginManager.getInstance().getMerchId()));
        mFragment = new WebViewFragment()
                .setOnOpenDrawer(new Runnable() {
                    @Override
                    public void run() {
                        mFragment.goBack();
                    }
                })
                .setOnBack(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                });
        // Makes the header's left icon visible and shows it as a back arrow.
        mFragment.setCallBack(new WebViewFragment.CallBack() {
            @Override
            public void getHeadLeftIcon(ViewHeader viewHeader) {
                viewHeader.getLeftIcon().setVisibility(View.VISIBLE);
                viewHeader.getLeftIcon().setImageResource(R.drawable.nav_back);
            }
        });
        // These arguments are read by WebViewFragment. They are set here, before the fragment is
        // returned and added.
        Bundle bundle = new Bundle();
        bundle.putString("base_url", baseUrl);
        bundle.putBoolean("show_scan_menu", true);

        bundle.putInt("load_type", WebViewFragment.TYPE_PRE_AUTH);
        mFragment.setArguments(bundle);
        return mFragment;
    }


    @Override
    protected void initView() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        load();
    }
}
