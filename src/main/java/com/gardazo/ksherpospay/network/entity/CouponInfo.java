/*
 * Extends the code/msg/data reply with coupon name, description, validity period and fees read
 * from its data object.
 */
package com.gardazo.ksherpospay.network.entity;

public class CouponInfo extends ApiResult2 {
    public long fee;
    public String description = "";
    public String expiryEnd;
    public String expiryStart;
    public String couponName = "";
    public long totalFee;

    /**
     * When data is absent, the fees stay 0 and the strings keep their defaults. optLong truncates
     * a fractional fee, so 12.9 becomes 12.
     */
    public CouponInfo(String content) {
        super(content);
        if (data != null) {
            fee = data.optLong("fee");
            description = data.optString("description");
            expiryEnd = data.optString("expiryEnd");
            expiryStart = data.optString("expiryStart");
            couponName = data.optString("couponName");
            totalFee = data.optLong("totalFee");
        }
    }
}
