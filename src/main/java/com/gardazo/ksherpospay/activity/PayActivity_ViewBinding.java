/*
 * Fills PayActivity's view fields from a view hierarchy by id and clears them again in unbind,
 * following the Butter Knife Unbinder pattern used by PayActivity's @BindView fields.
 */
package com.gardazo.ksherpospay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.PayChannelTab;
import com.ksher.ksherboss.pro.R;

public class PayActivity_ViewBinding implements Unbinder {
    private PayActivity target;

    public PayActivity_ViewBinding(PayActivity target) {
        // Uses the window's decor view as the source, so every id is looked up in the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public PayActivity_ViewBinding(PayActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field if the id is missing or
        // has another view type, so each id listed here must exist in the layout.
        target.mTextAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTextAmount'", TextView.class);
        target.mTextAmountCNY = Utils.findRequiredViewAsType(source, R.id.tv_amount_cny, "field 'mTextAmountCNY'", TextView.class);
        target.mTextFeeName = Utils.findRequiredViewAsType(source, R.id.tv_fee_name, "field 'mTextFeeName'", TextView.class);
        target.mTextOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'mTextOrderNo'", TextView.class);
        target.mImageCode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'mImageCode'", ImageView.class);
        target.mTextScanTip = Utils.findRequiredViewAsType(source, R.id.tv_pay_scan_tip, "field 'mTextScanTip'", TextView.class);
        target.viewMain = Utils.findRequiredView(source, R.id.view_main, "field 'viewMain'");
        target.mPayChannelTab = Utils.findRequiredViewAsType(source, R.id.tab_paychannel, "field 'mPayChannelTab'", PayChannelTab.class);
        target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        PayActivity target = this.target;
        // target doubles as a bound flag: a second unbind throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextAmount = null;
        target.mTextAmountCNY = null;
        target.mTextFeeName = null;
        target.mTextOrderNo = null;
        target.mImageCode = null;
        target.mTextScanTip = null;
        target.viewMain = null;
        target.mPayChannelTab = null;
        target.bgImage = null;
    }
}
