/*
 * Loads baseUrl() into the web view of WebViewFragment only once the fragment is both
 * activity-created and visible, using a three-flag check in lazyLoad(). initView hides the header,
 * stores the URL in mBaseUrl, sets up the web view and turns swipe refresh off. reload() refreshes
 * whatever page the web view currently holds.
 */
package com.gardazo.ksherpospay.fragment.mch;

import android.os.Bundle;
import android.view.View;

import com.gardazo.ksherpospay.fragment.WebViewFragment;

public abstract class BaseWebFragment extends WebViewFragment {

    protected boolean isVisible = false;
    protected boolean isPrepared = false;
    protected boolean isFirst = true;

    protected abstract String baseUrl();

    @Override
    protected void initView() {
        mViewHeader.setVisibility(View.GONE);
        mBaseUrl = baseUrl();
        initWebView();
        setSwipeRefresh(false);
    }

    public void lazyLoad() {
        // Loads mBaseUrl, as it stands at that moment, at most once; later visibility hints leave
        // the page alone.
        if (isPrepared && isVisible && isFirst) {
            loadUrl(mBaseUrl);
            isFirst = false;
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    public void reload() {
        // Does nothing when the web view has not been created yet.
        if (mWebView != null) {
            mWebView.reload();
        }
    }
}
