/*
 * Connects PayScanActivity's annotated fields to the views of its layout, and its onSwitch method
 * to the switch button, in the form ButterKnife's runtime expects. The constructor looks each view
 * up by id under a root view and fails at once when one is missing or has the wrong type. unbind
 * clears every field and the click listener so the activity's views can be released.
 */
package com.gardazo.ksherpospay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.PayChannelTab;
import com.gardazo.ksherpospay.view.SplitEditText;
import com.ksher.ksherboss.pro.R;

public class PayScanActivity_ViewBinding implements Unbinder {
  private PayScanActivity target;

  private View btnSwitchView;

  /**
   * Uses the window's decor view as root, so the activity's layout must be set first; otherwise
   * the required lookups throw.
   */
  public PayScanActivity_ViewBinding(PayScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayScanActivity_ViewBinding(final PayScanActivity target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw IllegalStateException naming the field
    // when an id is absent; the AsType form also checks the view's class.
    target.viewMain = Utils.findRequiredView(source, R.id.view_main, "field 'viewMain'");
    target.mTextAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTextAmount'", TextView.class);
    target.mTextAmountCNY = Utils.findRequiredViewAsType(source, R.id.tv_amount_cny, "field 'mTextAmountCNY'", TextView.class);
    target.mTextFeeName = Utils.findRequiredViewAsType(source, R.id.tv_fee_name, "field 'mTextFeeName'", TextView.class);
    target.mTextScanTip = Utils.findRequiredViewAsType(source, R.id.tv_pay_scan_tip, "field 'mTextScanTip'", TextView.class);
    target.mPayChannelTab = Utils.findRequiredViewAsType(source, R.id.tab_paychannel, "field 'mPayChannelTab'", PayChannelTab.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_switch, "field 'btnSwitch' and method 'onSwitch'");
    target.btnSwitch = Utils.castView(view, R.id.btn_switch, "field 'btnSwitch'", Button.class);
    // The button is kept so unbind can detach its listener.
    btnSwitchView = view;
    // The debouncing listener ignores repeat taps until the first is handled, so a quick double
    // tap toggles the mode only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    target.inputViewContainer = Utils.findRequiredView(source, R.id.inputViewContainer, "field 'inputViewContainer'");
    target.scanViewContainer = Utils.findRequiredView(source, R.id.scanViewContainer, "field 'scanViewContainer'");
    target.etPaymentCode = Utils.findRequiredViewAsType(source, R.id.etPaymentCode, "field 'etPaymentCode'", SplitEditText.class);
    target.ivChannelIcon = Utils.findRequiredViewAsType(source, R.id.iv_channel_icon, "field 'ivChannelIcon'", ImageView.class);
    target.viewChannelIcon = Utils.findRequiredView(source, R.id.view_channel_icon, "field 'viewChannelIcon'");
  }

  @Override
  public void unbind() {
    PayScanActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewMain = null;
    target.mTextAmount = null;
    target.mTextAmountCNY = null;
    target.mTextFeeName = null;
    target.mTextScanTip = null;
    target.mPayChannelTab = null;
    target.bgImage = null;
    target.btnSwitch = null;
    target.inputViewContainer = null;
    target.scanViewContainer = null;
    target.etPaymentCode = null;
    target.ivChannelIcon = null;
    target.viewChannelIcon = null;

    btnSwitchView.setOnClickListener(null);
    btnSwitchView = null;
  }
}
