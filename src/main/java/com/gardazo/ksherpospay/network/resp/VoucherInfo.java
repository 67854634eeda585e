/*
 * Holds a voucher response: an order number, a source and a list of voucher items, each of whose
 * raw state text is mapped to a VoucherState. Items also carry a selection flag that callers set
 * through setChecked and read through isChecked.
 */
package com.gardazo.ksherpospay.network.resp;

import android.text.TextUtils;

import com.gardazo.ksherpospay.network.resp.base.BaseResp;

import java.io.Serializable;
import java.util.List;

public class VoucherInfo extends BaseResp {
    private String order_no;

    private String source;

    private List<VoucherItem> data;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<VoucherItem> getData() {
        return data;
    }

    public void setData(List<VoucherItem> data) {
        this.data = data;
    }

    public class VoucherItem implements Serializable{
        public String coupon_title_en;
        public String appointment_time;
        public String expiry_end_time;
        public String coupon_image;
        public String coupon_image_gray;
        public String state;
        public int id;
        public String coupon_code;
        /**
         * Stored inverted, so a new item with the default false reports isChecked() as true until
         * setChecked(false) is called.
         */
        private boolean unchecked = false;

        /**
         * Lowercases and trims state before matching, so " Used " gives USED; null, empty or any
         * other text such as "pending" falls through to UNKNOWN.
         */
        public VoucherState getVoucherState(){
            if(!TextUtils.isEmpty(state)){
                switch (state.toLowerCase().trim()){
                    case "unused":
                        return VoucherState.NORMAL;
                    case "used":
                        return VoucherState.USED;
                    case "expired":
                        return VoucherState.EXPIRED;
                }
            }
            return VoucherState.UNKNOWN;
        }

        /**
         * True only for the state "unused", which maps to NORMAL; used, expired and unknown
         * vouchers all return false.
         */
        public boolean canUse(){
            return VoucherState.NORMAL == getVoucherState();
        }
        public void setChecked(boolean checked){
            unchecked = !checked;
        }

        public boolean isChecked(){
            return !unchecked;
        }
    }

    public enum VoucherState{
        UNKNOWN,
        NORMAL,
        USED,
        EXPIRED
    }
}
