/*
 * Shared base for payment screens. It defines the Intent extra keys, reads them back into
 * protected fields on create, and provides static launchers that build those extras. Most showPay
 * overloads fill defaults and end in the eight-argument showPay. When a channel is set, that
 * method first fetches MDR info from the network, shows a loading dialog while waiting, and only
 * then starts the target activity with the returned fee. Without a channel it starts the target at
 * once through show.
 */
package com.gardazo.ksherpospay.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardazo.ksherpospay.activity.PayScanActivity;
import com.gardazo.ksherpospay.activity.entity.Caller;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.coupon.data.CouponReq;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.MdrInfo;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

public class BasePayActivity extends ViewHeaderActivity {
    /**
     * Extra keys shared by the launchers and onCreate; a key written under one name and read under
     * another would silently fall back to the default value.
     */
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_AMOUNT_MDR = "amount_mdr";
    public static final String EXTRA_AMOUNT_RMB = "amount_rmb";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_COUPON_CODE = "coupon_code";
    public static final String EXTRA_COUPON_TOTAL_FEE = "coupon_total_fee";
    public static final String EXTRA_COUPON_USEIN = "coupon_used_in";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_COUPON_DATA = "coupon_data";

    protected double mAmount = 0;
    protected double mAmountMdr = 0;
    protected PayChannel mPayChannel;
    protected String mCouponCode;
    protected long mCouponTotalFee;
    protected CouponReq mCouponReq;
    protected Caller mCaller;
    protected Country mCountry;
    public CouponCheckResp mCouponCheckResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mAmount = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0);
            mAmountMdr = intent.getDoubleExtra(EXTRA_AMOUNT_MDR, 0.0);
            // The channel travels as its string form and is parsed back with PayChannel.from; show
            // writes an empty string when no channel was given.
            mPayChannel = PayChannel.from(intent.getStringExtra(EXTRA_CHANNEL));
            mCouponCode = intent.getStringExtra(EXTRA_COUPON_CODE);
            mCouponTotalFee = intent.getLongExtra(EXTRA_COUPON_TOTAL_FEE, 0);
            mCouponReq = (CouponReq) intent.getSerializableExtra(EXTRA_COUPON_USEIN);
            // Caller and country travel as enum ordinals; a missing extra gives 0, which selects
            // the first constant of each enum.
            mCaller = Caller.values()[intent.getIntExtra(EXTRA_CALLER, 0)];
            mCountry = Country.values()[intent.getIntExtra(EXTRA_COUNTRY, 0)];
            mCouponCheckResp = (CouponCheckResp) intent.getSerializableExtra(EXTRA_COUPON_DATA);
        }
    }

    /**
     * Starts the target activity directly without MDR lookup, so EXTRA_AMOUNT_MDR is absent and
     * onCreate reads it as 0.0.
     */
    public static void show(Context context, Class<?> cls,
                            double amount, PayChannel channel, String couponCode, long couponTotalFee, CouponReq useIn) {

        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_CHANNEL, channel == null ? "" : channel.toString());
        intent.putExtra(EXTRA_COUPON_CODE, couponCode);
        intent.putExtra(EXTRA_COUPON_TOTAL_FEE, couponTotalFee);
        intent.putExtra(EXTRA_COUPON_USEIN, useIn);

        context.startActivity(intent);
    }

    public static void showPay(Class cls, final Activity activity, final double amount,
                               final PayChannel channel,
                               final boolean finishCaller) {
        // Delegates with an empty coupon code and zero coupon fee.
        showPay(cls, activity, amount, channel, "", 0, finishCaller);
    }
    public static void showPay(final Activity activity, final double amount,
                               final PayChannel channel,
                               final boolean finishCaller) {
        showPay(activity, amount, channel, "", 0, finishCaller);
    }
    public static void showPay(final Activity activity, final double amount,
                               final PayChannel channel,
                               final boolean finishCaller, CouponReq couponReq) {
        // Always opens PayScanActivity with no coupon code; only the coupon request object is
        // passed through.
        showPay(PayScanActivity.class, activity, amount, channel, "", 0, finishCaller, couponReq);
    }
    public static void showCouponPay(final Activity activity, final double amount,
                                     final PayChannel channel,
                                     final boolean finishCaller, CouponReq couponReq) {
        showPay(PayScanActivity.class, activity, amount, channel, "", 0, finishCaller, couponReq);
    }

    public static void showPay(final Activity activity, final double amount,
                               final PayChannel channel, final String couponCode, long couponTotalFee,
                               final boolean finishCaller) {

        showPay(PayScanActivity.class, activity, amount, channel, couponCode, couponTotalFee, finishCaller);
    }

    public static void showPay(final Class cls, final Activity activity, final double amount,
                               final PayChannel payChannel, final String couponCode, long couponTotalFee,
                               final boolean finishCaller) {
        showPay(cls,activity,amount,payChannel,couponCode,couponTotalFee,finishCaller,null);
    }

    /**
     * Central launcher: with a null or UNSET channel it skips the network and launches straight
     * away; otherwise the launch waits for the MDR response.
     */
    public static void showPay(final Class cls, final Activity activity, final double amount,
                               final PayChannel payChannel, final String couponCode, long couponTotalFee,
                               final boolean finishCaller, CouponReq useIn) {
        if (payChannel == null || payChannel == PayChannel.UNSET) {
            show(activity, cls, amount, payChannel, couponCode, couponTotalFee, useIn);
            // When finishCaller is set, the caller finishes right after the launch so back
            // navigation skips it.
            if (finishCaller) {
                activity.finish();
            }
            return;
        }
        // The loading dialog is not cancelable; both callback paths dismiss it before doing
        // anything else.
        Loading.getInstance().show(activity, activity.getString(R.string.loading), false);
        NetworkAPI.getInstance().getMdrInfo(payChannel, amount, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error nothing is launched and the caller stays open, so the user can retry
                // from the same screen.
                Util.dismissLoading(activity);
                Util.showNetworkError(activity, errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Util.dismissLoading(activity);
                MdrInfo mdrInfo = new MdrInfo(content);
                Intent intent = new Intent(activity, cls);
                intent.putExtra(EXTRA_AMOUNT, amount);
                intent.putExtra(EXTRA_CHANNEL, payChannel.toString());
                intent.putExtra(EXTRA_COUPON_CODE, couponCode);
                intent.putExtra(EXTRA_COUPON_TOTAL_FEE, couponTotalFee);
                // The MDR total arrives in minor units and is divided by 100, for example 12345
                // becomes 123.45.
                intent.putExtra(EXTRA_AMOUNT_MDR, mdrInfo.local_total_fee / 100.0);
                intent.putExtra(EXTRA_COUPON_USEIN, useIn);
                intent.putExtra(EXTRA_AMOUNT_RMB, mdrInfo.rmb_total_fee);
                activity.startActivity(intent);
                // The caller is finished only after a successful MDR response, so a network error
                // never closes it.
                if (finishCaller) {
                    activity.finish();
                }
            }
        });
    }
}
