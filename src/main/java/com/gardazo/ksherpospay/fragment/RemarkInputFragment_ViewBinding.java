/*
 * Connects RemarkInputFragment to its inflated dialog layout. Three fields are looked up by id,
 * the OK button is stored and wired to onConfirm, and the close button is wired to onClose. unbind
 * detaches both listeners and nulls the fields. Each lookup throws if its id is missing, and
 * unbind may run only once.
 */
package com.gardazo.ksherpospay.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class RemarkInputFragment_ViewBinding implements Unbinder {
    private RemarkInputFragment target;

    private View view21b9;
    private View view21a7;

    @UiThread
    public RemarkInputFragment_ViewBinding(RemarkInputFragment target, View source) {
        this.target = target;

        target.mTextMerchantRemark = Utils.findRequiredViewAsType(source, R.id.tv_merchant_remark, "field 'mTextMerchantRemark'", TextView.class);
        target.mEditRemarkMerchant = Utils.findRequiredViewAsType(source, R.id.et_remark_merchant, "field 'mEditRemarkMerchant'", EditText.class);
        target.mEditRemarkCustomer = Utils.findRequiredViewAsType(source, R.id.et_remark_customer, "field 'mEditRemarkCustomer'", EditText.class);

        // castView checks that the OK view is a Button, since the same view serves as both a field
        // and a click source.
        view21b9 = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOK' and method 'onConfirm'");
        target.mBtnOK = Utils.castView(view21b9, R.id.btn_ok, "field 'mBtnOK'", Button.class);
        // The debouncing listener drops rapid repeat taps, so one quick double tap confirms only
        // once.
        view21b9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirm();
            }
        });

        view21a7 = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        view21a7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second call throw; the listeners are removed so the
        // buttons stop calling into the fragment.
        RemarkInputFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextMerchantRemark = null;
        target.mEditRemarkMerchant = null;
        target.mEditRemarkCustomer = null;
        target.mBtnOK = null;

        view21b9.setOnClickListener(null);
        view21b9 = null;
        view21a7.setOnClickListener(null);
        view21a7 = null;
    }
}
