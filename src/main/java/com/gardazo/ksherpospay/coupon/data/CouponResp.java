/*
 * Response to a coupon submission: status code, message, and data naming cashier, coupon code and
 * use time.
 */
package com.gardazo.ksherpospay.coupon.data;

import java.io.Serializable;

public class CouponResp implements Serializable {
    public int code;
    public String msg;
    public DataBean data;


    public static class DataBean implements Serializable {
        public String cashier_name;// 收银员 * String,
        public String coupon_code;//Coupon号码 String,
        public String use_time;//使用时间,带时分秒 String,

    }
}
