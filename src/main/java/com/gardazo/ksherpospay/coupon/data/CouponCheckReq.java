/*
 * Plain request object: coupon code, merchant and app ids, two flags and a total fee.
 */
package com.gardazo.ksherpospay.coupon.data;

public class CouponCheckReq {
    public String coupon_code;
    public int is_check_total_fee;
    public int is_coupon_total_fee;
    public String mch_id;
    public String saas_app_id;
    public long total_fee;
}
