/*
 * Shows the outcome of a coupon check held in mCouponCheckResp and lets the cashier act on it: pay
 * with the discount, collect the full amount, send a couponUse request, scan another code or go
 * home. onCreate copies the status, the style and whether an amount is present from that response,
 * then initData picks one screen layout from those three values and wires the two bottom buttons.
 * A CheckForMoney event delivered over EventBus re-checks the coupon against an entered amount,
 * replaces the response and runs initData again. Payment choices go through a cached PayDialog
 * whose listener leads to goPay or notCouponGoPay.
 */
package com.gardazo.ksherpospay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.BasePayActivity;
import com.gardazo.ksherpospay.activity.entity.Caller;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.busmodle.CheckForMoney;
import com.gardazo.ksherpospay.coupon.data.CouponCheckReq;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.coupon.data.CouponReq;
import com.gardazo.ksherpospay.coupon.data.CouponResp;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.dialog.PayDialog;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.CouponUtil;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.DeviceIDUtils;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.google.gson.Gson;
import com.ksher.ksherboss.pro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on the base class for mCouponCheckResp, mCountry and mAmount. Every branch of initData
 * dereferences mCouponCheckResp.data, so the response and its data must already be set when
 * onCreate reaches initIntentData.
 */
public class ReplaceMoneyCouponActivity extends BasePayActivity {

    /**
     * Built on the first tap of a button that opens it and reused afterwards. Later taps only call
     * show(), so the channel listener attached at that first build is the one that keeps running,
     * whichever button opened it first.
     */
    private PayDialog mPayDialog;
    /**
     * Holds the views looked up once in onCreate; every layout change in this class goes through
     * these fields.
     */
    ViewHandler mViewHandler;

    /**
     * 1 未使用 2 已使用 3 未到有效期 4 已过期 5 未满最低金额 6 订单已退款
     */
    private int mCurrentStatus;
    /**
     * 金额大于0时为true
     **/
    private boolean mIsHasMoney;

    /**
     * Copied from data.coupon_style. In the no-amount branch of initData, styles 61, 62, 81 and 82
     * take the coupon path and every other style takes the second path, where 85 switches the
     * title and labels to voucher wording.
     */
    int mCurrentStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_money);
        // The ViewHandler has to be built after setContentView, because findViewById finds nothing
        // before the layout is inflated.
        mViewHandler = new ViewHandler(this);

        // Registered before any check can be requested so CheckForMoney events reach this screen;
        // the matching unregister in onDestroy lets EventBus drop its reference to the activity.
        EventBus.getDefault().register(this);

        // Must run before initData, which branches on the three fields this call fills from the
        // response.
        initIntentData();
        initData();
        // Only makes the back icon and the centre title visible; the title text was already chosen
        // by initData.
        initHead();
    }

    private void initHead() {
        mViewHandler.mViewHeader.getLeftIcon().setVisibility(View.VISIBLE);
        // The back icon just closes this screen; no request is sent and the coupon state is left
        // as it is.
        mViewHandler.mViewHeader.getLeftIcon().setOnClickListener(v -> {
            finish();
        });
        mViewHandler.mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);

    }

    private void initData() {
        // Shared by every branch: the English title and the description are filled before the
        // status decides the rest, and Html.fromHtml turns the description's markup into styled
        // text.
        mViewHandler.mTvCouponIntroduce.setText(mCouponCheckResp.data.coupon_title_en);
        mViewHandler.mTvExplain.setText(Html.fromHtml(mCouponCheckResp.data.edc_describe));
        // True when the response carries an amount above zero, or after any CheckForMoney event.
        // In that case each screen is about charging that amount, with or without the coupon.
        if (mIsHasMoney) {
            mViewHandler.mViewHeader.getCenterTitle().setText(R.string.coupon);
            // The entered sum as a plain double; it is shown unconverted in the subtotal row and
            // handed to setBottomBtn for the rescan intent.
            double amount = mCouponCheckResp.amount;
            // check_status -1 is tested before the status code, so it takes precedence even when
            // status is 1; the screen then reports a wrong coupon type and offers only rescan or
            // full-price collection.
            if (mCouponCheckResp.data.check_status == -1) {
                loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                mViewHandler.mLlBottom.setVisibility(View.GONE);
                // setBottomBtn wires rescan on the left and full-price collection on the right;
                // the bottom info block stays hidden in this case.
                setBottomBtn(amount);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(R.string.the_coupon_type_is_wrong);
            } else if (mCurrentStatus == 1) {
                loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                mViewHandler.mLlDiscountInfo.setVisibility(View.VISIBLE);
                mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                mViewHandler.mLlBottom.setVisibility(View.GONE);

                mViewHandler.mTvSubtotal.setText(R.string.subtotal);
                // The subtotal prints the double directly, so an entered 100 reads as the currency
                // prefix, a space and 100.0, while the discount and final payment rows pass the
                // server's fee fields through Util.changeF2Y first.
                mViewHandler.mTvSubtotalMoney.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + amount);

                mViewHandler.mTvDiscount.setText(R.string.discount);
                mViewHandler.mTvDiscountMoney.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + Util.changeF2Y(mCouponCheckResp.data.coupon_total_fee));

                mViewHandler.mTvFinalPayment.setText(R.string.final_payment);
                mViewHandler.mTvFinalPaymentMoney.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + Util.changeF2Y(mCouponCheckResp.data.pay_fee));

                // Only the right button remains. Its dialog includes the OTHER channel because
                // getPayDialog adds OTHER whenever the status is 1.
                mViewHandler.mBtnLeft.setVisibility(View.GONE);
                mViewHandler.mBtnRight.setVisibility(View.VISIBLE);
                mViewHandler.mBtnRight.setText(R.string.btn_use_coupon);
                mViewHandler.mBtnRight.setOnClickListener(v -> {
                    if (mPayDialog == null) {
                        mPayDialog = getPayDialog().setOnPayChannelListener((channel, view) -> {
                            mPayDialog.dismiss();
                            // OTHER becomes UNSET so goPay takes its direct couponUse path without
                            // a payment app; any other channel carries the converted pay_fee as
                            // the sum to collect.
                            goPay(channel == PayChannel.OTHER ? PayChannel.UNSET : channel, Util.changeF2Y(mCouponCheckResp.data.pay_fee));
                        }).build();
                    }
                    mPayDialog.show();
                });
            } else if (mCurrentStatus == 2) {
                // Used coupon: the invalid image gets the used stamp and the bottom block shows
                // code, use time and cashier name, while setBottomBtn still offers rescan or
                // full-price collection.
                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                mViewHandler.mLlBottom.setVisibility(View.VISIBLE);
                setBottomBtn(amount);

                loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                mViewHandler.mImgChapter.setImageResource(R.drawable.ic_used);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(R.string.this_coupon_has_been_used_already);

                mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);

                mViewHandler.mGrlExpire.setVisibility(View.VISIBLE);

                mViewHandler.mTvUseTime.setText(R.string.use_coupon_time);
                mViewHandler.mTvUseTimeNum.setText(mCouponCheckResp.data.use_time);

                mViewHandler.mGrlExpire.setVisibility(View.GONE);
                mViewHandler.mTvOperatorName.setText(mCouponCheckResp.data.cashier_name);
            } else if (mCurrentStatus == 3) {
                // Not yet valid: keeps the valid image and shows only the reason, with rescan and
                // full-price collection below it.
                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                setBottomBtn(amount);
                mViewHandler.mLlBottom.setVisibility(View.GONE);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(R.string.the_date_is_ahead_of_validity_date);

                loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
            } else if (mCurrentStatus == 4) {
                // Expired: the invalid image gets the expired stamp, and the bottom block shows
                // the code and the expiry end time with the use-time and operator rows hidden.
                loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                mViewHandler.mImgChapter.setImageResource(R.drawable.ic_expirde);

                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                mViewHandler.mLlBottom.setVisibility(View.VISIBLE);
                setBottomBtn(amount);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(R.string.this_coupon_is_expired);

                mViewHandler.mGrlUseTime.setVisibility(View.GONE);
                mViewHandler.mGrlOperator.setVisibility(View.GONE);

                mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);

                mViewHandler.mTvExpireTime.setText(R.string.expired_time);
                mViewHandler.mTvExpireTimeNum.setText(mCouponCheckResp.data.expiry_end_time);
            } else if (mCurrentStatus == 5) {
                // Below the minimum: the reason names the threshold by formatting the currency
                // prefix and Util.changeF2Y(to_money) into the less_than string, in that order.
                loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                mViewHandler.mImgChapter.setVisibility(View.GONE);

                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                mViewHandler.mLlBottom.setVisibility(View.GONE);
                setBottomBtn(amount);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(String.format(getResources().getString(R.string.less_than), Language.getString(Language.StringID.FEE_CHAR), Util.changeF2Y(mCouponCheckResp.data.to_money)));

            } else if (mCurrentStatus == 6) {
                // Refunded order: the same layout as the not-yet-valid case, differing only in the
                // reason text.
                mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                mViewHandler.mLlBottom.setVisibility(View.GONE);
                setBottomBtn(amount);

                mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                mViewHandler.mTvNotWhy.setText(R.string.order_has_refunded);

                loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
            }
        } else {
            // No amount yet: none of the cases below show the price rows, and the buttons lead to
            // entering an amount, sending couponUse, rescanning or the home screen rather than to
            // a payment dialog.
            mViewHandler.mViewHeader.getCenterTitle().setText(R.string.coupon);
            // Coupon styles: a usable coupon first needs an amount, while every other status here
            // only explains why the coupon cannot be used.
            if (mCurrentStyle == 61 || mCurrentStyle == 62 || mCurrentStyle == 81 || mCurrentStyle == 82) {
                //优惠券
                if (mCurrentStatus == 1) {
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);

                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    // Change another closes this screen and reopens the scanner through goToScan.
                    mViewHandler.mBtnLeft.setOnClickListener(v -> goToScan());

                    mViewHandler.mBtnRight.setText(R.string.input_amount);
                    mViewHandler.mBtnRight.setOnClickListener(v -> {
                        // Passes the current response to CollectionActivity with Caller.COUPON and
                        // the country so an amount can be entered for this coupon.
                        CollectionActivity.show(this, Caller.COUPON, mCountry, mCouponCheckResp);
                    });
                } else if (mCurrentStatus == 2) {
                    // Used: shows the same details as the amount path, but the buttons lead to
                    // rescanning or MainActivity instead of collection.
                    loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                    mViewHandler.mImgChapter.setImageResource(R.drawable.ic_used);

                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.VISIBLE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.this_coupon_has_been_used_already);

                    mViewHandler.mGrlExpire.setVisibility(View.GONE);

                    mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                    mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);

                    mViewHandler.mTvUseTime.setText(R.string.use_coupon_time);
                    mViewHandler.mTvUseTimeNum.setText(mCouponCheckResp.data.use_time);

                    mViewHandler.mTvOperator.setText(R.string.operator);
                    mViewHandler.mTvOperatorName.setText(mCouponCheckResp.data.cashier_name);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToScan();
                        }
                    });
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts MainActivity without finishing this screen and without any
                            // intent flags.
                            startActivity(new Intent(ReplaceMoneyCouponActivity.this,MainActivity.class));
                        }
                    });
                } else if (mCurrentStatus == 3) {
                    // Not yet valid: only the reason is shown, with no details block and no stamp.
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.GONE);
                    //不显示优惠内容
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.the_date_is_ahead_of_validity_date);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToScan();
                        }
                    });
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ReplaceMoneyCouponActivity.this,MainActivity.class));
                        }
                    });
                } else if (mCurrentStatus == 4) {
                    // Expired: the expired stamp plus the code and expiry end time; the use-time
                    // and operator rows are hidden because they do not apply.
                    loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                    mViewHandler.mImgChapter.setImageResource(R.drawable.ic_expirde);
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.this_coupon_is_expired);
                    mViewHandler.mGrlUseTime.setVisibility(View.GONE);
                    mViewHandler.mGrlOperator.setVisibility(View.GONE);
                    mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                    mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);
                    mViewHandler.mTvExpireTime.setText(R.string.expired_time);
                    mViewHandler.mTvExpireTimeNum.setText(mCouponCheckResp.data.expiry_end_time);

                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToScan();
                        }
                    });
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ReplaceMoneyCouponActivity.this,MainActivity.class));
                        }
                    });
                } else if (mCurrentStatus == 6) {
                    // Refunded order: reason only, with the same buttons as the other unusable
                    // cases.
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.GONE);
                    //不显示优惠内容
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.order_has_refunded);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToScan();
                        }
                    });
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ReplaceMoneyCouponActivity.this,MainActivity.class));
                        }
                    });
                }
            } else {
                // Every style outside 61, 62, 81 and 82 lands here; style 85 also gets the voucher
                // title, while the others keep the coupon title set above.
                if (mCurrentStyle == 85) {
                    mViewHandler.mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);
                    mViewHandler.mViewHeader.getCenterTitle().setText(R.string.voucher);
                }
                // Usable: a single left button sends couponUse right away, without asking for an
                // amount; its label depends on whether the style is 85.
                if (mCurrentStatus == 1) {
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    //不显示优惠内容
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);

                    mViewHandler.mBtnRight.setVisibility(View.GONE);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    if(mCurrentStyle == 85){
                        mViewHandler.mBtnLeft.setText(R.string.check_voucher);
                    } else {
                        mViewHandler.mBtnLeft.setText(R.string.btn_use_coupon);
                    }
                    mViewHandler.mBtnLeft.setOnClickListener(v -> {
                        // A fresh order number is made on every tap. Unlike goPay, which sends the
                        // entered amount with is_coupon_total_fee 1, this request sends total_fee
                        // -1 and the flag 0.
                        String orderNo = NetworkAPI.makeOrderNo();
                        CouponReq req = new CouponReq();
                        req.saas_app_id = "2092";
                        req.coupon_code = mCouponCheckResp.data.coupon_code;
                        req.total_fee = -1;
                        req.mch_order_no = orderNo;
                        req.device_no = DeviceIDUtils.getSN();
                        req.device_app = "";
                        req.total_fee_type = NetworkAPI.getInstance().getFeeType();
                        req.is_coupon_total_fee = 0;

                        // The loading overlay is shown before the request and dismissed in both
                        // callbacks, so it clears on error and on success alike.
                        Loading.getInstance().show(ReplaceMoneyCouponActivity.this, getString(R.string.loading));
                        NetworkAPI.getInstance().couponUse(req, new NetworkAPI.NetworkCallback() {
                            @Override
                            public void onError(int code, String errmsg) {
                                // Both callbacks post their work through runOnUiThread, so the
                                // overlay, the toasts and the views are always touched on the main
                                // thread, whatever thread the callback arrives on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Loading.getInstance().dismiss();
                                        Toast.makeText(ReplaceMoneyCouponActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(int code, String content) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Loading.getInstance().dismiss();

                                        // A successful call still needs resp.code 0; any other
                                        // code only shows resp.msg in a toast and leaves the
                                        // screen as it was.
                                        CouponResp resp = new Gson().fromJson(content, CouponResp.class);
                                        if (resp.code == 0) {
                                            Dialogs.showMessage(ReplaceMoneyCouponActivity.this,
                                                    "", getString(R.string.used_successfully),
                                                    getString(R.string.ok),(dialog, which) -> {
                                                        dialog.dismiss();
                                                        // Once the dialog is confirmed, the screen switches
                                                        // to the used layout in place, taking code, use time
                                                        // and cashier from this couponUse response rather
                                                        // than the earlier check; mCurrentStatus itself
                                                        // keeps its old value.
                                                        loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                                                        mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                                                        mViewHandler.mImgChapter.setImageResource(R.drawable.ic_used);
                                                        mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                                                        mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                                                        mViewHandler.mLlBottom.setVisibility(View.VISIBLE);
                                                        mViewHandler.mGrlExpire.setVisibility(View.GONE);
                                                        if(mCurrentStyle == 85){
                                                            mViewHandler.mTvCouponCode.setText(R.string.voucher_code);
                                                        } else {
                                                            mViewHandler.mTvCouponCode.setText(R.string.coupon_code_no);
                                                        }
                                                        mViewHandler.mTvCouponCodeNum.setText(resp.data.coupon_code);
                                                        mViewHandler.mTvUseTime.setText(R.string.check_time);
                                                        mViewHandler.mTvUseTimeNum.setText(resp.data.use_time);
                                                        mViewHandler.mTvOperator.setText(R.string.operator);
                                                        mViewHandler.mTvOperatorName.setText(resp.data.cashier_name);
                                                        mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                                                        mViewHandler.mBtnLeft.setText(R.string.check_another);
                                                        mViewHandler.mBtnLeft.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                goToScan();
                                                            }
                                                        });
                                                        mViewHandler.mBtnRight.setVisibility(View.VISIBLE);
                                                        mViewHandler.mBtnRight.setText(R.string.home);
                                                        mViewHandler.mBtnRight.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                startActivity(new Intent(ReplaceMoneyCouponActivity.this,MainActivity.class));
                                                            }
                                                        });
                                                    });
                                        } else {
                                            Toast.makeText(ReplaceMoneyCouponActivity.this, resp.msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        });
                    });
                } else if (mCurrentStatus == 2) {
                    // Used: like the coupon path, except the reason block is hidden and, for style
                    // 85, the labels read voucher code and check time.
                    loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                    mViewHandler.mImgChapter.setImageResource(R.drawable.ic_used);

                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);

                    mViewHandler.mGrlExpire.setVisibility(View.GONE);
                    if(mCurrentStyle == 85){
                        mViewHandler.mTvCouponCode.setText(R.string.voucher_code);
                    } else {
                        mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                    }
                    mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);
                    mViewHandler.mTvUseTime.setText(R.string.check_time);
                    mViewHandler.mTvUseTimeNum.setText(mCouponCheckResp.data.use_time);
                    mViewHandler.mTvOperator.setText(R.string.operator);
                    mViewHandler.mTvOperatorName.setText(mCouponCheckResp.data.cashier_name);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(v -> goToScan());
                    mViewHandler.mBtnRight.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(v -> {
                        startActivity(new Intent(this,MainActivity.class));
                    });
                } else if (mCurrentStatus == 3) {
                    // Not yet valid: reason only, with rescan and home as the two choices.
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    //不显示优惠内容
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.the_date_is_ahead_of_validity_date);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(v -> goToScan());
                    mViewHandler.mBtnRight.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(v -> {
                        startActivity(new Intent(this,MainActivity.class));
                    });
                } else if (mCurrentStatus == 4) {
                    // Expired: hides the reason block and shows the code and expiry end time
                    // instead, with the use-time and operator rows hidden.
                    loadImage(mCouponCheckResp.data.edc_img.invalid.data.get(0).url);
                    mViewHandler.mImgChapter.setVisibility(View.VISIBLE);
                    mViewHandler.mImgChapter.setImageResource(R.drawable.ic_expirde);
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.GONE);
                    mViewHandler.mLlBottom.setVisibility(View.VISIBLE);

                    mViewHandler.mGrlOperator.setVisibility(View.GONE);
                    mViewHandler.mGrlUseTime.setVisibility(View.GONE);
                    if(mCurrentStyle == 85){
                        mViewHandler.mTvCouponCode.setText(R.string.voucher_code);
                    } else {
                        mViewHandler.mTvCouponCode.setText(R.string.coupon_code);
                    }
                    mViewHandler.mTvCouponCodeNum.setText(mCouponCheckResp.data.coupon_code);
                    mViewHandler.mTvExpireTime.setText(R.string.expired_time);
                    mViewHandler.mTvExpireTimeNum.setText(mCouponCheckResp.data.expiry_end_time);
                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(v -> goToScan());
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(v -> {
                        startActivity(new Intent(this,MainActivity.class));
                    });
                } else if (mCurrentStatus == 6) {
                    // Refunded order: reason only, with rescan and home as the two choices.
                    loadImage(mCouponCheckResp.data.edc_img.valid.data.get(0).url);
                    //不显示优惠内容
                    mViewHandler.mLlDiscountInfo.setVisibility(View.GONE);
                    mViewHandler.mLlNotStartTips.setVisibility(View.VISIBLE);
                    mViewHandler.mLlBottom.setVisibility(View.GONE);
                    mViewHandler.mTvNotTitle.setText(R.string.this_coupon_can_not_be_used);
                    mViewHandler.mTvNotWhy.setText(R.string.order_has_refunded);

                    mViewHandler.mBtnLeft.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnLeft.setText(R.string.change_another);
                    mViewHandler.mBtnLeft.setOnClickListener(v -> goToScan());
                    mViewHandler.mBtnRight.setVisibility(View.VISIBLE);
                    mViewHandler.mBtnRight.setText(R.string.home);
                    mViewHandler.mBtnRight.setOnClickListener(v -> {
                        startActivity(new Intent(this,MainActivity.class));
                    });
                }
            }
        }
    }

    /**
     * Finishes first and then starts the scanner with an intent that CouponUtil builds from
     * mAmount, the current response and the country; startActivity still works after finish(),
     * because finish() only schedules the close.
     */
    final void goToScan() {
        finish();
        startActivity(CouponUtil.getCouponIntent(this, CouponScanActivity.class, mAmount, mCouponCheckResp, mCountry));
    }

    /**
     * Called by every amount-path branch except the usable one; the amount argument is captured by
     * the left listener at the time of the call.
     */
    private void setBottomBtn(double amount) {
        mViewHandler.mBtnLeft.setText(R.string.change_another);
        // Rescan passes the amount and the country ordinal as extras, using 0 when mCountry is
        // null, with FLAG_ACTIVITY_SINGLE_TOP set, then closes this screen. For example, a null
        // country and an amount of 50.0 give extras 50.0 and 0.
        mViewHandler.mBtnLeft.setOnClickListener(v -> {
            Intent intent = new Intent(this, CouponScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("amount", amount);
            intent.putExtra("country", mCountry == null ? 0 : mCountry.ordinal());
            startActivity(intent);
            finish();
        });
        mViewHandler.mBtnRight.setText(R.string.collection);
        // Full-price collection: the dialog's channel choice goes to notCouponGoPay, which charges
        // the whole amount without attaching the coupon.
        mViewHandler.mBtnRight.setOnClickListener(v -> {
            if (mPayDialog == null) {
                mPayDialog = getPayDialog().setOnPayChannelListener((channel, view) -> {
                    mPayDialog.dismiss();
                    notCouponGoPay(channel == PayChannel.OTHER ? PayChannel.UNSET : channel);
                }).build();
            }
            mPayDialog.show();
        });
    }

    /**
     * Null or empty URLs are skipped and the image keeps what it already shows; otherwise
     * GlideUtil loads into mImgTitle with ic_coupon_default passed as the default image. Callers
     * read element 0 of each image list, so every list they read needs at least one entry.
     */
    public void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            GlideUtil.getInstance().show(this, mViewHandler.mImgTitle, url, R.drawable.ic_coupon_default);
        }
    }

    /**
     * Looks up each view of activity_replace_money once from the activity passed in, so it must be
     * created after setContentView.
     */
    public class ViewHandler {

        ImageView mImgChapter;
        private ImageView mImgTitle;
        LinearLayout mLlDiscountInfo;
        private RelativeLayout mRlSubtotal;
        private TextView mTvSubtotal;
        private TextView mTvSubtotalMoney;
        private RelativeLayout mRlDiscount;
        private TextView mTvDiscount;
        private TextView mTvDiscountMoney;
        private RelativeLayout mRlFinalPayment;
        private TextView mTvFinalPayment;
        private TextView mTvFinalPaymentMoney;
        LinearLayout mLlNotStartTips;
        private TextView mTvNotTitle;
        private TextView mTvNotWhy;
        private TextView mTvCouponIntroduce;
        private RelativeLayout mGrlInfo;
        TextView mTvCouponCode;
        TextView mTvCouponCodeNum;
        RelativeLayout mGrlExpire;
        private TextView mTvExpireTime;
        private TextView mTvExpireTimeNum;
        private RelativeLayout mGrlUseTime;
        TextView mTvUseTime;
        TextView mTvUseTimeNum;
        private RelativeLayout mGrlOperator;
        TextView mTvOperator;
        TextView mTvOperatorName;
        private TextView mTvExplain;
        Button mBtnLeft;
        Button mBtnRight;
        LinearLayout mLlBottom;
        private ViewHeader mViewHeader;

        public ViewHandler(Activity activity) {
            initView(activity);
        }

        /**
         * Each findViewById result is stored as it is; an id the layout lacks leaves its field
         * null, and the first use of that field throws.
         */
        private void initView(Activity activity) {
            mImgChapter = activity.findViewById(R.id.img_chapter);
            mImgTitle = activity.findViewById(R.id.img_title);
            mLlDiscountInfo = activity.findViewById(R.id.ll_discount_info);
            mRlSubtotal = activity.findViewById(R.id.rl_subtotal);
            mTvSubtotal = activity.findViewById(R.id.tv_subtotal);
            mTvSubtotalMoney = activity.findViewById(R.id.tv_subtotal_money);
            mRlDiscount = activity.findViewById(R.id.rl_discount);
            mTvDiscount = activity.findViewById(R.id.tv_discount);
            mTvDiscountMoney = activity.findViewById(R.id.tv_discount_money);
            mRlFinalPayment = activity.findViewById(R.id.rl_final_payment);
            mTvFinalPayment = activity.findViewById(R.id.tv_final_payment);
            mTvFinalPaymentMoney = activity.findViewById(R.id.tv_final_payment_money);
            mLlNotStartTips = activity.findViewById(R.id.ll_not_start_tips);
            mTvNotTitle = activity.findViewById(R.id.tv_not_title);
            mTvNotWhy = activity.findViewById(R.id.tv_not_why);
            mTvCouponIntroduce = activity.findViewById(R.id.tv_coupon_introduce);
            mGrlInfo = activity.findViewById(R.id.grl_info);
            mTvCouponCode = activity.findViewById(R.id.tv_coupon_code);
            mTvCouponCodeNum = activity.findViewById(R.id.tv_coupon_code_num);
            mGrlExpire = activity.findViewById(R.id.grl_expire);
            mTvExpireTime = activity.findViewById(R.id.tv_expire_time);
            mTvExpireTimeNum = activity.findViewById(R.id.tv_expire_time_num);
            mGrlUseTime = activity.findViewById(R.id.grl_use_time);
            mTvUseTime = activity.findViewById(R.id.tv_use_time);
            mTvUseTimeNum = activity.findViewById(R.id.tv_use_time_num);
            mGrlOperator = activity.findViewById(R.id.grl_operator);
            mTvOperator = activity.findViewById(R.id.tv_operator);
            mTvOperatorName = activity.findViewById(R.id.tv_operator_name);
            mTvExplain = activity.findViewById(R.id.tv_explain);
            mBtnLeft = activity.findViewById(R.id.btn_left);
            mBtnRight = activity.findViewById(R.id.btn_right);
            mLlBottom = activity.findViewById(R.id.ll_bottom);
            // The header whose left icon and centre title are driven by initHead and initData.
            mViewHeader = activity.findViewById(R.id.viewHeader);
        }
    }

    private void initIntentData() {
        // For example, an amount of 0 gives false and the no-amount screens, while 25.5 gives
        // true.
        mIsHasMoney = mCouponCheckResp.amount > 0;
        // Status and style are copied only here. CheckForMoney replaces the response without
        // calling this method again, so both fields keep the values from the first response.
        mCurrentStatus = mCouponCheckResp.data.status;
        mCurrentStyle = mCouponCheckResp.data.coupon_style;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the field write and the request
     * start run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CheckForMoney(CheckForMoney event) {
        // The amount is captured for the callback and stored on the new response, because the
        // response parsed from JSON gets its amount only here.
        double finalMoney = event.mMoney;

        // mIsHasMoney is set before the request returns. If the request fails, the error is shown
        // and the screen keeps the old response.
        mIsHasMoney = true;
        CouponCheckReq req = new CouponCheckReq();
        req.saas_app_id = "2092";
        req.coupon_code = mCouponCheckResp.data.coupon_code;
        req.is_check_total_fee = 1;
        // total_fee is sent through Util.Yuan2Fen, while the new response keeps the unconverted
        // finalMoney as its amount.
        req.total_fee = Util.Yuan2Fen(finalMoney);
        req.is_coupon_total_fee = 1;
        NetworkAPI.getInstance().couponCheck(req, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String msg) {
                Util.showNetworkError(ReplaceMoneyCouponActivity.this, msg);
            }

            @Override
            public void onSuccess(int code, String content) {
                runOnUiThread(() -> {
                    // The parsed response replaces mCouponCheckResp and initData redraws from it;
                    // any view the chosen branch does not set keeps its state from the previous
                    // pass.
                    CouponCheckResp resp = new Gson().fromJson(content, CouponCheckResp.class);
                    resp.amount = finalMoney;
                    mCouponCheckResp = resp;
                    initData();
                });
            }
        });
    }

    /**
     * UNSET sends couponUse directly and ends on the result screen. Any other channel with money
     * above 0 hands a CouponReq to a pay screen along with the sum to charge; with money of 0 or
     * less nothing happens.
     */
    private void goPay(PayChannel channel, double money) {
        if (channel == PayChannel.UNSET) {
            Loading.getInstance().show(this, getString(R.string.loading));
            // Only this path sets mch_order_no; it sends the entered amount as total_fee with
            // is_coupon_total_fee 1.
            String orderNo = NetworkAPI.makeOrderNo();
            CouponReq req = new CouponReq();
            req.saas_app_id = "2092";
            req.coupon_code = mCouponCheckResp.data.coupon_code;
            req.total_fee = mCouponCheckResp.amount;
            req.mch_order_no = orderNo;
            req.device_no = DeviceIDUtils.getSN();
            req.device_app = "";
            req.total_fee_type = NetworkAPI.getInstance().getFeeType();
            req.is_coupon_total_fee = 1;
            NetworkAPI.getInstance().couponUse(req, new NetworkAPI.NetworkCallback() {
                @Override
                public void onError(int code, String errmsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.dismissLoading(ReplaceMoneyCouponActivity.this);
                            Util.toast(ReplaceMoneyCouponActivity.this, errmsg);
                        }
                    });
                }

                @Override
                public void onSuccess(int code, String content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.dismissLoading(ReplaceMoneyCouponActivity.this);
                            CouponResp resp = new Gson().fromJson(content, CouponResp.class);
                            // Both outcomes open CouponResultActivity with resp.msg and close this
                            // screen.
                            if (resp.code == 0) {
                                showCouponResult(true, resp.msg);
                            } else {
                                showCouponResult(false, resp.msg);
                            }
                        }
                    });
                }
            });
        } else if (money > 0) {
            // This request carries no mch_order_no and no is_coupon_total_fee; total_fee is the
            // entered amount, while money, the converted pay_fee, is what the pay screen charges.
            CouponReq req = new CouponReq();
            req.saas_app_id = "2092";
            req.coupon_code = mCouponCheckResp.data.coupon_code;
            req.total_fee = mCouponCheckResp.amount;
            req.device_no = DeviceIDUtils.getSN();
            req.total_fee_type = NetworkAPI.getInstance().getFeeType();
            req.device_app = "";
            // MchConfig.isBsC picks, per channel, between the scan screen and PayActivity;
            // notCouponGoPay uses the same split.
            if (MchConfig.getInstance().isBsC(channel)) {
                PayScanActivity.showCouponPay(this, money, channel, false, req);
            } else {
                PayActivity.show(this, channel, money, false, req);
            }
        }
    }

    /**
     * Charges the full entered amount with no coupon request attached; when the amount is 0 or
     * less the call does nothing.
     */
    public void notCouponGoPay(PayChannel channel) {
        double money = mCouponCheckResp.amount;
        if (money > 0) {
            if (MchConfig.getInstance().isBsC(channel)) {
                PayScanActivity.showPay(this, money, channel, false);
            } else {
                PayActivity.show(this, channel, money, false);
            }
        }
    }

    /**
     * Hands the outcome and message to CouponResultActivity and closes this screen, so Back from
     * the result does not return to a coupon that was already processed.
     */
    private void showCouponResult(boolean success, String message) {
        CouponResultActivity.show(this, success, message);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns an unbuilt builder so each caller can attach its own channel listener before
     * build(). Country.TH gets four channels and any other country, null included, gets WeChat and
     * Alipay; OTHER is added only when the status is 1, where the listeners map it to UNSET.
     */
    private PayDialog.Builder getPayDialog() {
        PayDialog.Builder builder = new PayDialog.Builder(this)
                .cancelTouchOut(true)
                .style(R.style.DialogTransparent)
                .view(R.layout.dialog_pay);
        if (mCountry == Country.TH) {
            builder.addPayChannel(PayChannel.PROMPTPAY)
                    .addPayChannel(PayChannel.TRUEMONEY)
                    .addPayChannel(PayChannel.LINEPAY)
                    .addPayChannel(PayChannel.AIRPAY);
        } else {
            builder.addPayChannel(PayChannel.WECHAT).addPayChannel(PayChannel.ALIPAY);
        }
        if (mCurrentStatus == 1) {
            builder.addPayChannel(PayChannel.OTHER);
        }
        return builder;
    }
}
