/*
 * Serializable request body for submitting a coupon. total_fee_type is taken from NetworkAPI's fee
 * type when the object is built, so that singleton must be ready first.
 */
package com.gardazo.ksherpospay.coupon.data;

import com.gardazo.ksherpospay.network.NetworkAPI;

import java.io.Serializable;

public class CouponReq implements Serializable {
    public String coupon_code;// 优惠券号码 W222001133221111 *
    public String mch_order_no;// 商家的订单号 * String
    public String device_no;//设备号
    public String device_app;// AppName:VersionName:AppVersionCode
    public String total_fee_type = NetworkAPI.getInstance().getFeeType();// 币种 * String,
    public String saas_app_id;//AppID注意如果有商家自己的AppID请使用商家自己的,如果没有请询问产品.
    public double total_fee;
    public int is_coupon_total_fee;//是否强制提交优惠券总额 0 / 1 0代表不强制提交,1代表强制提交


}
