/*
 * Fills each annotated field of a ViewTransactionInfo by looking up its resource id in a source
 * view and writing the result straight into the target's package-private field. Both constructors
 * do all lookups immediately, so after construction every field holds a view or construction has
 * thrown. unbind reverses this by setting every one of those fields to null and dropping the
 * target. It can run only once per binding.
 */
package com.gardazo.ksherpospay.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class ViewTransactionInfo_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. It doubles as the flag that detects a second
     * unbind.
     */
    private ViewTransactionInfo target;

    /**
     * Uses the target as its own search root. This only works once the target already contains the
     * layout views as descendants.
     */
    public ViewTransactionInfo_ViewBinding(ViewTransactionInfo target) {
        this(target, target);
    }

    /**
     * With the two-argument form, lookups can run in a tree that is not yet attached to the
     * target, such as the root inflated with attachToRoot false in ViewTransactionInfo's
     * constructor.
     */
    public ViewTransactionInfo_ViewBinding(ViewTransactionInfo target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is absent from source or
        // the view found is not a TextView. The quoted field description names the culprit in that
        // message. findRequiredView only checks that the id exists and accepts any View.
        target.mMchOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_mch_order_no, "field 'mMchOrderNo'", TextView.class);
        target.mViewMchOrderNo = Utils.findRequiredView(source, R.id.view_mch_order_no, "field 'mViewMchOrderNo'");
        target.mKsherOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_ksher_order_no, "field 'mKsherOrderNo'", TextView.class);
        target.mChannelOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_channel_order_no, "field 'mChannelOrderNo'", TextView.class);
        target.mTransAmount = Utils.findRequiredViewAsType(source, R.id.tv_trans_amount, "field 'mTransAmount'", TextView.class);
        target.mTransWay = Utils.findRequiredViewAsType(source, R.id.tv_trans_way, "field 'mTransWay'", TextView.class);
        target.mTransTime = Utils.findRequiredViewAsType(source, R.id.tv_trans_time, "field 'mTransTime'", TextView.class);
        target.mOperator = Utils.findRequiredViewAsType(source, R.id.tv_operator, "field 'mOperator'", TextView.class);
        target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'mTotalAmount'", TextView.class);
        target.mMdr = Utils.findRequiredViewAsType(source, R.id.tv_mdr, "field 'mMdr'", TextView.class);
        target.mPayChannel = Utils.findRequiredViewAsType(source, R.id.tv_pay_channel, "field 'mPayChannel'", TextView.class);
        target.mTitleChannel = Utils.findRequiredViewAsType(source, R.id.title_channel, "field 'mTitleChannel'", TextView.class);
        target.mViewTransTime = Utils.findRequiredView(source, R.id.view_trans_time, "field 'mViewTransTime'");
        target.mViewOperator = Utils.findRequiredView(source, R.id.view_operator, "field 'mViewOperator'");
        target.mViewKsherOrderNo = Utils.findRequiredView(source, R.id.view_ksher_order_no, "field 'mViewKsherOrderNo'");
        target.mViewChannelOrderNo = Utils.findRequiredView(source, R.id.view_channel_order_no, "field 'mViewChannelOrderNo'");
        target.mViewTotalAmount = Utils.findRequiredView(source, R.id.view_total_amount, "field 'mViewTotalAmount'");
        target.mViewMdr = Utils.findRequiredView(source, R.id.view_mdr, "field 'mViewMdr'");
        target.mViewTransAmount = Utils.findRequiredView(source, R.id.view_trans_amount, "field 'mViewTransAmount'");
        // Assignment order does not follow field declaration order and does not matter, since each
        // lookup is independent. If one lookup throws, the fields assigned before it stay set.
        target.mPosNo = Utils.findRequiredViewAsType(source, R.id.tv_pos_no, "field 'mPosNo'", TextView.class);
        target.mViewPosNo = Utils.findRequiredView(source, R.id.view_pos_no, "field 'mViewPosNo'");
        target.mDeviceNo = Utils.findRequiredViewAsType(source, R.id.tv_device_no, "field 'mDeviceNo'", TextView.class);
        target.mViewDeviceNo = Utils.findRequiredView(source, R.id.view_device_no, "field 'mViewDeviceNo'");
        target.mViewPayChannel = Utils.findRequiredView(source, R.id.view_pay_channel, "field 'mViewPayChannel'");
        target.mViewRemarkMerchant = Utils.findRequiredView(source, R.id.view_remark_merchant, "field 'mViewRemarkMerchant'");
        target.mRemarkMerchant = Utils.findRequiredViewAsType(source, R.id.tv_remark_merchant, "field 'mRemarkMerchant'", TextView.class);
        target.mViewRemarkCustomer = Utils.findRequiredView(source, R.id.view_remark_customer, "field 'mViewRemarkCustomer'");
        target.mRemarkCustomer = Utils.findRequiredViewAsType(source, R.id.tv_remark_customer, "field 'mRemarkCustomer'", TextView.class);
        target.mTitleRemarkMerchant = Utils.findRequiredViewAsType(source, R.id.title_remark_merchant, "field 'mTitleRemarkMerchant'", TextView.class);
        target.mTitleRemarkCustomer = Utils.findRequiredViewAsType(source, R.id.title_remark_customer, "field 'mTitleRemarkCustomer'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reading the field into a local and clearing it before nulling the views makes a repeated
        // call fail fast on the check below.
        ViewTransactionInfo target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every bound field drops the target's references to the inflated views. From
        // here on the target's getters return null, and any caller still using them would hit a
        // NullPointerException.
        target.mMchOrderNo = null;
        target.mViewMchOrderNo = null;
        target.mKsherOrderNo = null;
        target.mChannelOrderNo = null;
        target.mTransAmount = null;
        target.mTransWay = null;
        target.mTransTime = null;
        target.mOperator = null;
        target.mTotalAmount = null;
        target.mMdr = null;
        target.mPayChannel = null;
        target.mTitleChannel = null;
        target.mViewTransTime = null;
        target.mViewOperator = null;
        target.mViewKsherOrderNo = null;
        target.mViewChannelOrderNo = null;
        target.mViewTotalAmount = null;
        target.mViewMdr = null;
        target.mViewTransAmount = null;
        target.mPosNo = null;
        target.mViewPosNo = null;
        target.mDeviceNo = null;
        target.mViewDeviceNo = null;
        target.mViewPayChannel = null;
        target.mViewRemarkMerchant = null;
        target.mRemarkMerchant = null;
        target.mViewRemarkCustomer = null;
        target.mRemarkCustomer = null;
        target.mTitleRemarkMerchant = null;
        target.mTitleRemarkCustomer = null;
    }
}
