/*
 * Panel of pre-authorization details inflated from one layout. Each of nine entries, such as order
 * numbers, amounts, type, operator, and start and expiry times, has three views: a value text, a
 * title text and a row container. The class looks them all up once in the constructor and hands
 * each one out through a getter. Callers can then fill in values, change titles or act on a whole
 * row through its container.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ksher.ksherboss.pro.R;

public class ViewPreAuthInfo extends FrameLayout {
    /**
     * Value texts, one per entry, filled in by callers and never by this class.
     */
    private TextView mKsherSerialNo;
    private TextView mAlipaySerialNo;
    private TextView mAlipayPreauthNo;
    private TextView mAuthAmount;
    private TextView mType;
    private TextView mOperator;
    private TextView mExpiredTime;
    private TextView mHoldAmount;
    /**
     * Title texts shown beside the values, exposed so that a caller can relabel an entry.
     */
    private TextView mTitleKsherSerialNo;
    private TextView mTitleAlipaySerialNo;
    private TextView mTitleAlipayPreauthNo;
    private TextView mTitleAuthAmount;
    private TextView mTitleType;
    private TextView mTitleOperator;
    private TextView mTitleExpiredTime;
    private TextView mTitleHoldAmount;
    private TextView mStartTime;
    private TextView mTitleStartTime;

    /**
     * Containers looked up by the row ids, exposed so that a caller can change a row as a whole,
     * for example its visibility.
     */
    private View mViewKsherSerialNo;
    private View mViewAlipaySerialNo;
    private View mViewAuthAmount;
    private View mViewOperator;
    private View mViewExpiredTime;
    private View mViewHoldAmount;
    private View mViewStartTime;
    private View mViewType;
    private View mViewAlipayPreauthNo;


    /**
     * This is the only constructor, the two-argument form used when inflating from XML, and it
     * reads no custom attributes.
     */
    public ViewPreAuthInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching so its root params resolve against this FrameLayout; the
        // lookups below search this tree before it is added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pre_auth_info, this, false);

        mKsherSerialNo = view.findViewById(R.id.tv_ksher_order_no);
        mAlipayPreauthNo = view.findViewById(R.id.tv_alipay_preauth_no);
        // The serial-number field named after one wallet is bound to the generic channel
        // order-number view.
        mAlipaySerialNo = view.findViewById(R.id.tv_channel_order_no);
        mAuthAmount = view.findViewById(R.id.tv_auth_amount);
        mType = view.findViewById(R.id.tv_type);
        mStartTime = view.findViewById(R.id.tv_start_time);
        mOperator = view.findViewById(R.id.tv_operator);
        mExpiredTime = view.findViewById(R.id.tv_expired_time);
        mHoldAmount = view.findViewById(R.id.tv_hold_amount);

        mTitleKsherSerialNo = view.findViewById(R.id.title_ksher_order_no);
        mTitleAlipayPreauthNo = view.findViewById(R.id.title_alipay_preauth_no);
        mTitleAlipaySerialNo = view.findViewById(R.id.title_channel_order_no);
        mTitleAuthAmount = view.findViewById(R.id.title_auth_amount);
        mTitleType = view.findViewById(R.id.title_type);
        mTitleStartTime = view.findViewById(R.id.title_start_time);
        mTitleOperator = view.findViewById(R.id.title_operator);
        mTitleExpiredTime = view.findViewById(R.id.title_expired_time);
        mTitleHoldAmount = view.findViewById(R.id.title_hold_amount);

        mViewKsherSerialNo = view.findViewById(R.id.view_ksher_order_no);
        mViewAlipaySerialNo = view.findViewById(R.id.view_channel_order_no);
        mViewAuthAmount = view.findViewById(R.id.view_auth_amount);
        mViewOperator = view.findViewById(R.id.view_operator);
        mViewExpiredTime = view.findViewById(R.id.view_expired_time);
        mViewHoldAmount = view.findViewById(R.id.view_hold_amount);
        mViewStartTime = view.findViewById(R.id.view_start_time);
        mViewType = view.findViewById(R.id.view_type);
        mViewAlipayPreauthNo = view.findViewById(R.id.view_alipay_preauth_no);

        // Added last; by this point every field is set, so each getter returns its view, or null
        // if the layout lacks that id.
        addView(view);
    }

    /**
     * Value getters follow, each returning the same view on every call.
     */
    public TextView getKsherSerialNo() {
        return mKsherSerialNo;
    }

    public TextView getAlipaySerialNo() {
        return mAlipaySerialNo;
    }

    public TextView getAuthAmount() {
        return mAuthAmount;
    }

    public TextView getType() {
        return mType;
    }

    public TextView getOperator() {
        return mOperator;
    }

    public TextView getExpiredTime() {
        return mExpiredTime;
    }

    public TextView getHoldAmount() {
        return mHoldAmount;
    }

    /**
     * Each row getter pairs with the value getter of the same name, for example getViewHoldAmount
     * with getHoldAmount.
     */
    public View getViewKsherSerialNo() {
        return mViewKsherSerialNo;
    }

    public View getViewAlipaySerialNo() {
        return mViewAlipaySerialNo;
    }

    public View getViewAuthAmount() {
        return mViewAuthAmount;
    }

    public View getViewOperator() {
        return mViewOperator;
    }

    public View getViewExpiredTime() {
        return mViewExpiredTime;
    }

    public View getViewHoldAmount() {
        return mViewHoldAmount;
    }

    public View getViewStartTime() {
        return mViewStartTime;
    }

    public TextView getStartTime() {
        return mStartTime;
    }

    public View getViewType() {
        return mViewType;
    }

    public TextView getAlipayPreauthNo() {
        return mAlipayPreauthNo;
    }

    public View getViewAlipayPreauthNo() {
        return mViewAlipayPreauthNo;
    }


    /**
     * Title getters, one for each of the nine entries.
     */
    public TextView getTitleKsherSerialNo() {
        return mTitleKsherSerialNo;
    }

    public TextView getTitleAlipaySerialNo() {
        return mTitleAlipaySerialNo;
    }

    public TextView getTitleAlipayPreauthNo() {
        return mTitleAlipayPreauthNo;
    }

    public TextView getTitleAuthAmount() {
        return mTitleAuthAmount;
    }

    public TextView getTitleType() {
        return mTitleType;
    }

    public TextView getTitleStartTime() {
        return mTitleStartTime;
    }

    public TextView getTitleOperator() {
        return mTitleOperator;
    }

    public TextView getTitleExpiredTime() {
        return mTitleExpiredTime;
    }

    public TextView getTitleHoldAmount() {
        return mTitleHoldAmount;
    }
}
