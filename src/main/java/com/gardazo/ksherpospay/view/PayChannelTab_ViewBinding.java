/*
 * Assigns PayChannelTab's nine view fields by id from a source view, in the ButterKnife binding
 * form, and clears them again on unbind. Each lookup goes through Utils.findRequiredViewAsType,
 * which fails when the id is absent or the view has another type, and the field description string
 * names the field in that error. unbind may run once; a second call throws, because target is
 * already null.
 */
package com.gardazo.ksherpospay.view;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class PayChannelTab_ViewBinding implements Unbinder {
    private PayChannelTab target;

    public PayChannelTab_ViewBinding(PayChannelTab target) {
        // Uses the target itself as the view to search, for a target whose bound views are its own
        // descendants.
        this(target, target);
    }

    public PayChannelTab_ViewBinding(PayChannelTab target, View source) {
        this.target = target;

        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        target.tvWechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'tvWechat'", TextView.class);
        target.tvAlipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'tvAlipay'", TextView.class);
        target.rbWechat = Utils.findRequiredViewAsType(source, R.id.rb_wechat, "field 'rbWechat'", AppCompatRadioButton.class);
        target.rbAlipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rbAlipay'", AppCompatRadioButton.class);
        target.rbPromptpay = Utils.findRequiredViewAsType(source, R.id.rb_promptpay, "field 'rbPromptpay'", AppCompatRadioButton.class);
        target.rbTruemoney = Utils.findRequiredViewAsType(source, R.id.rb_truemoney, "field 'rbTruemoney'", AppCompatRadioButton.class);
        target.rbLinepay = Utils.findRequiredViewAsType(source, R.id.rb_linepay, "field 'rbLinepay'", AppCompatRadioButton.class);
        target.rbAirpay = Utils.findRequiredViewAsType(source, R.id.rb_airpay, "field 'rbAirpay'", AppCompatRadioButton.class);
    }

    @Override
    public void unbind() {
        PayChannelTab target = this.target;
        // target doubles as the bound flag, so unbinding twice is refused.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the tab's references to its views.
        target.radioGroup = null;
        target.tvWechat = null;
        target.tvAlipay = null;
        target.rbWechat = null;
        target.rbAlipay = null;
        target.rbPromptpay = null;
        target.rbTruemoney = null;
        target.rbLinepay = null;
        target.rbAirpay = null;
    }
}
