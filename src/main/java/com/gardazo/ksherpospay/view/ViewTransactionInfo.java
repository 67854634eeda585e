/*
 * A FrameLayout that shows a transaction's details from a single inflated layout and hands its row
 * views to callers. The constructor inflates the layout, has ButterKnife fill the annotated fields
 * from that inflated tree, sets the two remark titles, and then attaches the tree as its only
 * child. Callers read the value TextViews to fill in text and the matching container Views to
 * change whole rows. The fields stay set until a binding's unbind clears them, after which every
 * getter returns null.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ksher.ksherboss.pro.R;

public class ViewTransactionInfo extends FrameLayout {
    /**
     * Fields are package-private rather than private so that ViewTransactionInfo_ViewBinding, in
     * the same package, can assign them directly. Most come in pairs: a tv_ TextView holding a
     * value and a view_ View wrapping the same row.
     */
    @BindView(R.id.tv_mch_order_no)
    TextView mMchOrderNo;
    @BindView(R.id.view_mch_order_no)
    View mViewMchOrderNo;
    @BindView(R.id.tv_pos_no)
    TextView mPosNo;
    @BindView(R.id.view_pos_no)
    View mViewPosNo;
    @BindView(R.id.tv_device_no)
    TextView mDeviceNo;
    @BindView(R.id.view_device_no)
    View mViewDeviceNo;
    @BindView(R.id.tv_ksher_order_no)
    TextView mKsherOrderNo;
    @BindView(R.id.tv_channel_order_no)
    TextView mChannelOrderNo;
    @BindView(R.id.tv_trans_amount)
    TextView mTransAmount;
    @BindView(R.id.tv_trans_way)
    TextView mTransWay;
    @BindView(R.id.tv_trans_time)
    TextView mTransTime;
    @BindView(R.id.tv_operator)
    TextView mOperator;
    @BindView(R.id.tv_total_amount)
    TextView mTotalAmount;
    @BindView(R.id.tv_mdr)
    TextView mMdr;
    @BindView(R.id.tv_pay_channel)
    TextView mPayChannel;
    /**
     * Title label of the channel row, exposed so callers can change the label and not just the
     * value.
     */
    @BindView(R.id.title_channel)
    TextView mTitleChannel;
    @BindView(R.id.view_trans_time)
    View mViewTransTime;
    @BindView(R.id.view_operator)
    View mViewOperator;
    @BindView(R.id.view_ksher_order_no)
    View mViewKsherOrderNo;
    @BindView(R.id.view_channel_order_no)
    View mViewChannelOrderNo;
    @BindView(R.id.view_total_amount)
    View mViewTotalAmount;
    @BindView(R.id.view_mdr)
    View mViewMdr;
    @BindView(R.id.view_trans_amount)
    View mViewTransAmount;
    @BindView(R.id.view_pay_channel)
    View mViewPayChannel;
    @BindView(R.id.tv_remark_merchant)
    TextView mRemarkMerchant;
    @BindView(R.id.view_remark_merchant)
    View mViewRemarkMerchant;
    @BindView(R.id.tv_remark_customer)
    TextView mRemarkCustomer;
    @BindView(R.id.view_remark_customer)
    View mViewRemarkCustomer;
    /**
     * Remark title labels, filled in by the constructor rather than read by callers.
     */
    @BindView(R.id.title_remark_merchant)
    TextView mTitleRemarkMerchant;
    @BindView(R.id.title_remark_customer)
    TextView mTitleRemarkCustomer;

    /**
     * Runs when the view is inflated from XML, since it takes the AttributeSet form that
     * LayoutInflater calls.
     */
    public ViewTransactionInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing false for attachToRoot returns the inflated root itself rather than this
        // FrameLayout, so the binding searches only the layout's own tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_transaction_info, this, false);
        // Binding must come before the setText calls below, because the annotated fields are still
        // null until ButterKnife assigns them and those calls would throw a NullPointerException.
        ButterKnife.bind(this, view);
        // Each localized label gets a colon appended, so a title string of "Note" is shown as
        // "Note:".
        mTitleRemarkMerchant.setText(context.getString(R.string.remark_merchant)+":");
        mTitleRemarkCustomer.setText(context.getString(R.string.remark_customer)+":");
        // The tree is added only after binding and titles are done. Without this call none of the
        // bound views would appear on screen.
        addView(view);
    }

    /**
     * Getters hand out the live bound views, not copies, so text or visibility a caller sets shows
     * up at once.
     */
    public TextView getMchOrderNo() {
        return mMchOrderNo;
    }

    public View getViewMchOrderNo() {
        return mViewMchOrderNo;
    }

    public TextView getDeviceNo() {
        return mDeviceNo;
    }

    public View getViewDeviceNo() {
        return mViewDeviceNo;
    }

    public TextView getPosNo() {
        return mPosNo;
    }

    public View getViewPosNo() {
        return mViewPosNo;
    }

    public TextView getKsherOrderNo() {
        return mKsherOrderNo;
    }

    public TextView getChannelOrderNo() {
        return mChannelOrderNo;
    }

    public TextView getTitleChannel() {
        return mTitleChannel;
    }

    public TextView getTransAmount() {
        return mTransAmount;
    }

    public TextView getTransWay() {
        return mTransWay;
    }

    public TextView getTransTime() {
        return mTransTime;
    }

    public TextView getOperator() {
        return mOperator;
    }

    public TextView getTotalAmount() {
        return mTotalAmount;
    }

    public TextView getMdr() {
        return mMdr;
    }

    public TextView getPayChannel() {
        return mPayChannel;
    }

    public TextView getRemarkMerchant() {
        return mRemarkMerchant;
    }

    public TextView getRemarkCustomer() {
        return mRemarkCustomer;
    }

    public View getViewTransTime() {
        return mViewTransTime;
    }

    public View getViewOperator() {
        return mViewOperator;
    }

    public View getViewKsherOrderNo() {
        return mViewKsherOrderNo;
    }

    public View getViewChannelOrderNo() {
        return mViewChannelOrderNo;
    }

    public View getViewTotalAmount() {
        return mViewTotalAmount;
    }

    public View getViewMdr() {
        return mViewMdr;
    }

    public View getViewTransAmount() {
        return mViewTransAmount;
    }

    public View getViewPayChannel() {
        return mViewPayChannel;
    }

    /**
     * Remark row containers let callers hide or show a remark row as a unit.
     */
    public View getViewRemarkMerchant() {
        return mViewRemarkMerchant;
    }

    public View getViewRemarkCustomer() {
        return mViewRemarkCustomer;
    }
}
