/*
 * Fills and clears the five EditText fields of SplitEditText for ButterKnife; SplitEditText
 * reaches it through ButterKnife.bind, with its inflated layout as the view source.
 */
package com.gardazo.ksherpospay.view;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class SplitEditText_ViewBinding implements Unbinder {
  private SplitEditText target;

  /**
   * Uses the view itself as the lookup source.
   */
  public SplitEditText_ViewBinding(SplitEditText target) {
    this(target, target);
  }

  public SplitEditText_ViewBinding(SplitEditText target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or its view is not an EditText, and the quoted field
    // name goes into that error.
    target.etNum1 = Utils.findRequiredViewAsType(source, R.id.et_num1, "field 'etNum1'", EditText.class);
    target.etNum2 = Utils.findRequiredViewAsType(source, R.id.et_num2, "field 'etNum2'", EditText.class);
    target.etNum3 = Utils.findRequiredViewAsType(source, R.id.et_num3, "field 'etNum3'", EditText.class);
    target.etNum4 = Utils.findRequiredViewAsType(source, R.id.et_num4, "field 'etNum4'", EditText.class);
    target.etNum5 = Utils.findRequiredViewAsType(source, R.id.et_num5, "field 'etNum5'", EditText.class);
  }

  @Override
  public void unbind() {
    SplitEditText target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNum1 = null;
    target.etNum2 = null;
    target.etNum3 = null;
    target.etNum4 = null;
    target.etNum5 = null;
  }
}
