/*
 * Base for payment and pre-authorization result screens. Result data is passed as Intent extras,
 * written by the static writeExtra methods and read in onCreate through readExtra. readExtra also
 * guesses the channel from the channel order number when none was given. The current Ksher order
 * number is published to Constants for other code to read. The fill methods copy these fields into
 * ViewTransactionInfo and ViewPreAuthInfo, hiding each row whose value is empty. Back navigation
 * from the header or the system back button goes to the home screen rather than the previous
 * screen.
 */
package com.gardazo.ksherpospay.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.coupon.data.CouponReq;
import com.gardazo.ksherpospay.network.AuthType;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PayResult;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.ViewPreAuthInfo;
import com.gardazo.ksherpospay.view.ViewTransactionInfo;
import com.ksher.ksherboss.pro.R;

public class PayResultBaseActivity extends ViewHeaderActivity {
    public static final String EXTRA_ORDERNO = "orderNo";
    public static final String EXTRA_KSHER_ORDERNO = "ksherOrderNo";
    public static final String EXTRA_CHANNEL_ORDERNO = "channelOrderNo";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_ERRMSG = "errmsg";
    public static final String EXTRA_PAYDATA = "paydata";
    public static final String EXTRA_PAYCHANNEL = "paychannel";
    /**
     * Uses the same key string as BasePayActivity's coupon extra, so a coupon request carried
     * forward keeps one key name.
     */
    public static final String EXTRA_COUPONUSEIN = "coupon_used_in";

    protected String orderNo;
    protected String ksherOrderNo;
    protected String channelOrderNo;
    protected double amount;
    protected String time;
    protected String errmsg;
    protected String paydata;
    protected PayChannel payChannel;
    protected CouponReq couponReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readExtra must run before the assignment below, since it fills ksherOrderNo.
        readExtra();
        // Publishes the order number through a static field, so the value lasts beyond this
        // activity and is replaced by the next result screen.
        Constants.CURRENT_KSHER_ORDER_NO = ksherOrderNo;
    }

    /**
     * The channel must be non-null because its toString() is written unconditionally.
     */
    public static void writeExtra(Intent intent, PayChannel channel, String orderNo, String ksherOrderNo, String channelOrderNo, double amount
            , String time, String errmsg, String paydata) {

        intent.putExtra(EXTRA_ORDERNO, orderNo);
        intent.putExtra(EXTRA_KSHER_ORDERNO, ksherOrderNo);
        intent.putExtra(EXTRA_CHANNEL_ORDERNO, channelOrderNo);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_ERRMSG, errmsg);
        intent.putExtra(EXTRA_PAYDATA, paydata);
        intent.putExtra(EXTRA_PAYCHANNEL, channel.toString());
    }
    /**
     * Same as the overload above, and also stores the coupon request.
     */
    public static void writeExtra(Intent intent, PayChannel channel, String orderNo, String ksherOrderNo, String channelOrderNo, double amount
            , String time, String errmsg, String paydata, CouponReq couponReq) {

        intent.putExtra(EXTRA_ORDERNO, orderNo);
        intent.putExtra(EXTRA_KSHER_ORDERNO, ksherOrderNo);
        intent.putExtra(EXTRA_CHANNEL_ORDERNO, channelOrderNo);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_ERRMSG, errmsg);
        intent.putExtra(EXTRA_PAYDATA, paydata);
        intent.putExtra(EXTRA_PAYCHANNEL, channel.toString());
        intent.putExtra(EXTRA_COUPONUSEIN, couponReq);
    }

    protected void readExtra() {
        if(getIntent() != null) {
            orderNo = getIntent().getStringExtra(EXTRA_ORDERNO);
            ksherOrderNo = getIntent().getStringExtra(EXTRA_KSHER_ORDERNO);
            channelOrderNo = getIntent().getStringExtra(EXTRA_CHANNEL_ORDERNO);
            amount = getIntent().getDoubleExtra(EXTRA_AMOUNT, 0.0);
            time = getIntent().getStringExtra(EXTRA_TIME);
            errmsg = getIntent().getStringExtra(EXTRA_ERRMSG);
            paydata = getIntent().getStringExtra(EXTRA_PAYDATA);
            payChannel = PayChannel.from(getIntent().getStringExtra(EXTRA_PAYCHANNEL));
            couponReq = (CouponReq) getIntent().getSerializableExtra(EXTRA_COUPONUSEIN);
            // When no channel was passed, it is guessed from the channel order number: a number
            // starting with "20" gives ALIPAY, any other non-empty number gives WECHAT, and an
            // empty one leaves UNSET.
            if(payChannel == PayChannel.UNSET) {
                if(!TextUtils.isEmpty(channelOrderNo)) {
                    if(channelOrderNo.startsWith("20")) {
                        payChannel = PayChannel.ALIPAY;
                    } else {
                        payChannel = PayChannel.WECHAT;
                    }
                }
            }
        }
    }

    protected void showViewTransactionInfo(ViewTransactionInfo vTransInfo) {
        // For PromptPay2 channels, the order-number title and the channel name below use
        // PROMPTPAY2 in place of the stored channel.
        boolean isPromptpay2 = MchConfig.getInstance().isPromptPay2Channel(payChannel);
        if(!TextUtils.isEmpty(ksherOrderNo)) {
            vTransInfo.getKsherOrderNo().setText(ksherOrderNo);
            vTransInfo.getViewKsherOrderNo().setVisibility(View.VISIBLE);
        } else {
            vTransInfo.getViewKsherOrderNo().setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(channelOrderNo)) {
            vTransInfo.getChannelOrderNo().setText(channelOrderNo);
            vTransInfo.getViewChannelOrderNo().setVisibility(View.VISIBLE);
            vTransInfo.getTitleChannel().setText((isPromptpay2 ? PayChannel.PROMPTPAY2 : payChannel).getOrderNoString());
        } else {
            vTransInfo.getViewChannelOrderNo().setVisibility(View.GONE);
        }
        // The amount is prefixed with the localized currency character, followed by a space and
        // the value formatted by double2Str2.
        vTransInfo.getTransAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(amount));
        vTransInfo.getTransWay().setText("By KsherBoss");
        if(!TextUtils.isEmpty(time)) {
            vTransInfo.getTransTime().setText(time);
            vTransInfo.getViewTransTime().setVisibility(View.VISIBLE);
        } else {
            vTransInfo.getViewTransTime().setVisibility(View.GONE);
        }
        // The device number row is always hidden on this screen.
        vTransInfo.getViewDeviceNo().setVisibility(View.GONE);

        // The operator row is hidden when Constants.isJapan() is true; otherwise it shows the
        // logged-in operator's name.
        if (Constants.isJapan()) {
            vTransInfo.getViewOperator().setVisibility(View.GONE);
        } else {
            vTransInfo.getOperator().setText(LoginManager.getInstance().getOperatorName());
            vTransInfo.getViewOperator().setVisibility(View.VISIBLE);
        }

        // For a known channel only the text is set, so the row keeps whatever visibility the
        // layout gives it.
        if(payChannel == PayChannel.UNSET) {
            vTransInfo.getViewPayChannel().setVisibility(View.GONE);
        } else {
            vTransInfo.getPayChannel().setText((isPromptpay2 ? PayChannel.PROMPTPAY2 : payChannel).toDisplayString());
        }

        // The POS number is taken from the merchant order number; if none can be found, the row is
        // hidden.
        String posNo = Constants.getPosNo(orderNo);
        if(!TextUtils.isEmpty(posNo)) {
            vTransInfo.getPosNo().setText(posNo);
            vTransInfo.getViewPosNo().setVisibility(View.VISIBLE);
        } else {
            vTransInfo.getViewPosNo().setVisibility(View.GONE);
        }

        // Both remark rows are hidden here, so the PayResult overload can show only the ones that
        // have text.
        vTransInfo.getViewRemarkMerchant().setVisibility(View.GONE);
        vTransInfo.getViewRemarkCustomer().setVisibility(View.GONE);
    }

    protected void showViewTransactionInfo(ViewTransactionInfo vTransInfo, PayResult payResult) {
        // The base fill must run first, because it hides the remark rows that the code below may
        // show again.
        showViewTransactionInfo(vTransInfo);

        if(payResult != null) {
            if(!TextUtils.isEmpty(payResult.merchant_remark)) {
                vTransInfo.getViewRemarkMerchant().setVisibility(View.VISIBLE);
                vTransInfo.getRemarkMerchant().setText(payResult.merchant_remark);
            }
            if(!TextUtils.isEmpty(payResult.consumer_remark)) {
                vTransInfo.getViewRemarkCustomer().setVisibility(View.VISIBLE);
                vTransInfo.getRemarkCustomer().setText(payResult.consumer_remark);
            }
        }
    }

    /**
     * freezeResult must be non-null because its fields are read without a check. Each row is
     * hidden when its value is empty.
     */
    protected void showViewPreAuthInfo(ViewPreAuthInfo viewPreAuthInfo, FreezeResult freezeResult) {
        // The Ksher serial row prefers the pre-auth request number and its title; if that is empty
        // it falls back to the Ksher order number with the order-number title; if both are empty
        // the row is hidden.
        if(!TextUtils.isEmpty(freezeResult.ksher_request_no)) {
            viewPreAuthInfo.getKsherSerialNo().setText(freezeResult.ksher_request_no);
            viewPreAuthInfo.getTitleKsherSerialNo().setText(R.string.pre_auth_ksher_serial_no_);
        } else if(!TextUtils.isEmpty(ksherOrderNo)) {
            viewPreAuthInfo.getKsherSerialNo().setText(ksherOrderNo);
            viewPreAuthInfo.getTitleKsherSerialNo().setText(R.string.ksher_order_no_);
        } else {
            viewPreAuthInfo.getViewKsherSerialNo().setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(freezeResult.channel_request_no)) {
            viewPreAuthInfo.getAlipaySerialNo().setText(freezeResult.channel_request_no);
        } else {
            viewPreAuthInfo.getViewAlipaySerialNo().setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(freezeResult.auth_no)) {
            viewPreAuthInfo.getAlipayPreauthNo().setText(freezeResult.auth_no);
        } else {
            viewPreAuthInfo.getViewAlipayPreauthNo().setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(freezeResult.total_freeze_amount)) {
            // The freeze amount is a string in minor units and is divided by 100, for example
            // "10050" becomes 100.50; the authorized and held rows show the same text.
            String amountChar = Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(StringUtil.getDouble(freezeResult.total_freeze_amount) / 100.0);
            viewPreAuthInfo.getAuthAmount().setText(amountChar);
            viewPreAuthInfo.getHoldAmount().setText(amountChar);
        } else {
            viewPreAuthInfo.getViewAuthAmount().setVisibility(View.GONE);
            viewPreAuthInfo.getViewHoldAmount().setVisibility(View.GONE);
        }
        // The type row always shows the AUTH type.
        viewPreAuthInfo.getType().setText(AuthType.AUTH.toDisplayString());
        if(!TextUtils.isEmpty(freezeResult.local_trans_time)) {
            viewPreAuthInfo.getStartTime().setText(freezeResult.local_trans_time);
        } else {
            viewPreAuthInfo.getViewStartTime().setVisibility(View.GONE);
        }
        viewPreAuthInfo.getOperator().setText(LoginManager.getInstance().getOperatorName());
        if(!TextUtils.isEmpty(freezeResult.local_expire_time)) {
            viewPreAuthInfo.getExpiredTime().setText(freezeResult.local_expire_time);
        } else {
            viewPreAuthInfo.getViewExpiredTime().setVisibility(View.GONE);
        }
    }

    /**
     * The header's left icon goes to the home screen, the same as the back button, so the user
     * cannot return to the finished payment flow.
     */
    protected void setLeftIconBack() {
        getViewHeader().getLeftIcon().setVisibility(View.VISIBLE);
        getViewHeader().getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.goHome(PayResultBaseActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never simply finishes this activity; it
        // always goes home.
        Util.goHome(this);
    }
}
