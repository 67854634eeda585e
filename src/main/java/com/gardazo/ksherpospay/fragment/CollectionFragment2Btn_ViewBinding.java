/*
 * Connects the collection fragment's fields to views in its inflated layout and wires its four
 * entry buttons to the fragment's onClick through debouncing listeners. The constructor looks each
 * view up by id and fails with a message naming the field if the view is missing or has the wrong
 * type. It keeps the clickable views so unbind can detach their listeners. unbind clears the
 * target's view fields and those listeners, and a second call throws.
 */
package com.gardazo.ksherpospay.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.Calculator;
import com.gardazo.ksherpospay.view.NumberPad;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class CollectionFragment2Btn_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; whether it is null shows if the bindings are
     * still active.
     */
    private CollectionFragment2Btn target;

    /**
     * The clickable views are kept only so unbind can remove their click listeners.
     */
    private View nextClickView;
    private View wechatPayClickView;
    private View alipayClickView;
    private View alipayPlusClickView;

    public CollectionFragment2Btn_ViewBinding(final CollectionFragment2Btn target, View source) {
        this.target = target;

        target.mViewHeader = Utils.findRequiredViewAsType(source, R.id.viewHeader, "field 'mViewHeader'", ViewHeader.class);
        target.mTextKeyboardNumber = Utils.findRequiredViewAsType(source, R.id.text_keyboard_number, "field 'mTextKeyboardNumber'", TextView.class);
        target.mTextFeeName = Utils.findRequiredViewAsType(source, R.id.tv_fee_name, "field 'mTextFeeName'", TextView.class);
        // findRequiredView followed by castView lets one lookup serve both the field assignment
        // and the click listener; the message names both uses.
        View view = Utils.findRequiredView(source, R.id.next, "field 'mBtnNext' and method 'onClick'");
        target.mBtnNext = Utils.castView(view, R.id.next, "field 'mBtnNext'", Button.class);
        nextClickView = view;
        // DebouncingOnClickListener drops taps that arrive in quick succession, so a fast double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        target.mTextExp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'mTextExp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_wechat_pay, "field 'mBtnWechat' and method 'onClick'");
        target.mBtnWechat = Utils.castView(view, R.id.btn_wechat_pay, "field 'mBtnWechat'", Button.class);

        wechatPayClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_alipay, "field 'mBtnAlipay' and method 'onClick'");
        target.mBtnAlipay = Utils.castView(view, R.id.btn_alipay, "field 'mBtnAlipay'", Button.class);


        alipayClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        // Delete, the radio group, the number pad and the calculator are bound as fields only; the
        // fragment's initView sets their listeners.
        target.mBtnDel = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'mBtnDel'", Button.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.numberPad = Utils.findRequiredViewAsType(source, R.id.number_pad, "field 'numberPad'", NumberPad.class);
        target.calculator = Utils.findRequiredViewAsType(source, R.id.calculator, "field 'calculator'", Calculator.class);
        view = Utils.findRequiredView(source, R.id.btn_alipayplus, "field 'mBtnAP' and method 'onClick'");
        target.mBtnAP = Utils.castView(view, R.id.btn_alipayplus, "field 'mBtnAP'", Button.class);

        alipayPlusClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        CollectionFragment2Btn target = this.target;
        // After the first unbind target is null, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewHeader = null;
        target.mTextKeyboardNumber = null;
        target.mTextFeeName = null;
        target.mBtnNext = null;
        target.mTextExp = null;
        target.mBtnWechat = null;
        target.mBtnAlipay = null;
        target.mBtnDel = null;
        target.radioGroup = null;
        target.numberPad = null;
        target.calculator = null;
        target.mBtnAP = null;

        // Removing the listeners stops these views from keeping the fragment reachable after
        // unbind.
        nextClickView.setOnClickListener(null);
        nextClickView = null;
        wechatPayClickView.setOnClickListener(null);
        wechatPayClickView = null;
        alipayClickView.setOnClickListener(null);
        alipayClickView = null;
        alipayPlusClickView.setOnClickListener(null);
        alipayPlusClickView = null;
    }
}
