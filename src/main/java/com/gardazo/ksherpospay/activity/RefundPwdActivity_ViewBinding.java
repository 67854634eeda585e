/*
 * Connects RefundPwdActivity's confirm button and two password fields to its fields and sends
 * clicks to onConfirm; unbind undoes all of it.
 */
package com.gardazo.ksherpospay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class RefundPwdActivity_ViewBinding implements Unbinder {
    private RefundPwdActivity target;

    private View viewConfirm;

    public RefundPwdActivity_ViewBinding(RefundPwdActivity target) {
        // Without a source view, lookups run over the window's decor view, so the content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RefundPwdActivity_ViewBinding(final RefundPwdActivity target, View source) {
        this.target = target;

        View view;
        // Butter Knife's required lookups throw if the id is missing or the view has the wrong
        // type, so a layout without these views fails at bind time.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onConfirm'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        viewConfirm = view;
        // The debouncing listener drops repeat clicks that arrive before the first is handled,
        // which limits double confirms.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirm(p0);
            }
        });
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.et_password_confirm, "field 'etPasswordConfirm'", EditText.class);
    }

    @Override
    public void unbind() {
        RefundPwdActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnConfirm = null;
        target.etPassword = null;
        target.etPasswordConfirm = null;

        // The kept view reference lets the click listener be removed even though the button field
        // was cleared above.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
