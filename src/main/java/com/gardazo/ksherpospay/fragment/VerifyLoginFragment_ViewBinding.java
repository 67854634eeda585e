/*
 * Connects VerifyLoginFragment to its layout. It finds the password field and the two buttons,
 * stores the field on the fragment, and routes button clicks to onClose and onConfirm through
 * debouncing listeners that filter rapid repeat clicks. unbind reverses all of this and may run
 * only once per binding.
 */
package com.gardazo.ksherpospay.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class VerifyLoginFragment_ViewBinding implements Unbinder {
  private VerifyLoginFragment target;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public VerifyLoginFragment_ViewBinding(final VerifyLoginFragment target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the inflated layout or has a different view
    // type.
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    viewCancel = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClose'");
    viewCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    viewConfirm = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onConfirm'");
    viewConfirm.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyLoginFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPassword = null;

    // Listeners are removed so the buttons no longer reference the fragment after unbinding.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
