/*
 * Finds WebViewFragment's header, progress bar, web view container and swipe refresh layout in the
 * inflated layout and assigns them to the fragment's fields. No click handlers are bound here, so
 * the fragment sets its own listeners. unbind clears the fields and may run once per binding.
 */
package com.gardazo.ksherpospay.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type.
    target.mViewHeader = Utils.findRequiredViewAsType(source, R.id.viewHeader, "field 'mViewHeader'", ViewHeader.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'mContent'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // Calling unbind a second time throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewHeader = null;
    target.mProgressBar = null;
    target.mContent = null;
    target.swipeRefreshLayout = null;
  }
}
