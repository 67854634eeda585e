/*
 * Binds RefundSettingActivity's three checkboxes, refund-mode text, password radio group, password
 * section and set-password row to its fields, and sends taps on that row to onChangeRefundPwd.
 * unbind reverses all of this and clears the stored target.
 */
package com.gardazo.ksherpospay.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.SettingItem;
import com.ksher.ksherboss.pro.R;

public class RefundSettingActivity_ViewBinding implements Unbinder {
    private RefundSettingActivity target;

    private View viewItemSetRefundPwd;

    public RefundSettingActivity_ViewBinding(RefundSettingActivity target) {
        // Uses the window's decor view as the search root, so setContentView must have run first.
        this(target, target.getWindow().getDecorView());
    }

    public RefundSettingActivity_ViewBinding(final RefundSettingActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has another type, so a
        // layout change shows up at bind time instead of as a null field later.
        target.cbRefundToday = Utils.findRequiredViewAsType(source, R.id.cb_refund_today, "field 'cbRefundToday'", CheckBox.class);
        target.cbRefundNextDay = Utils.findRequiredViewAsType(source, R.id.cb_refund_next_day, "field 'cbRefundNextDay'", CheckBox.class);
        target.cbRefundOther = Utils.findRequiredViewAsType(source, R.id.cb_refund_other, "field 'cbRefundOther'", CheckBox.class);
        target.tvRefundMode = Utils.findRequiredViewAsType(source, R.id.tv_refund_mode, "field 'tvRefundMode'", TextView.class);
        target.rgRefundPwd = Utils.findRequiredViewAsType(source, R.id.rg_refund_pwd, "field 'rgRefundPwd'", RadioGroup.class);
        // A plain View is enough here, since the activity only changes its visibility.
        target.viewSetRefundPwd = Utils.findRequiredView(source, R.id.view_set_refund_pwd, "field 'viewSetRefundPwd'");
        // The row is both a field and a click target; the view is kept in viewItemSetRefundPwd so
        // unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.item_set_refund_pwd, "field 'itemSetRefundPwd' and method 'onChangeRefundPwd'");
        target.itemSetRefundPwd = Utils.castView(view, R.id.item_set_refund_pwd, "field 'itemSetRefundPwd'", SettingItem.class);
        viewItemSetRefundPwd = view;
        // Debouncing drops repeat taps that arrive before the first is handled, which lowers the
        // chance of a quick double tap starting RefundPwdActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeRefundPwd(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RefundSettingActivity target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled so the activity holds no bound views after unbind.
        target.cbRefundToday = null;
        target.cbRefundNextDay = null;
        target.cbRefundOther = null;
        target.tvRefundMode = null;
        target.rgRefundPwd = null;
        target.viewSetRefundPwd = null;
        target.itemSetRefundPwd = null;

        viewItemSetRefundPwd.setOnClickListener(null);
        viewItemSetRefundPwd = null;
    }
}
