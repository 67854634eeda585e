/*
 * Gives every caller of getInstance the same two strings to share; clear resets both to "", and
 * each setter stores its argument as given.
 */
package com.gardazo.ksherpospay.tools;

/**
 * Process-wide holder for the current transaction's two remarks; both are empty until a setter
 * runs.
 */
public class RemarkUtil {
    private String remarkMerchant = "";
    private String remarkCustomer = "";

    public void clear() {
        remarkMerchant = "";
        remarkCustomer = "";
    }

    public String getRemarkMerchant() {
        return remarkMerchant;
    }

    public void setRemarkMerchant(String remarkMerchant) {
        this.remarkMerchant = remarkMerchant;
    }

    public String getRemarkCustomer() {
        return remarkCustomer;
    }

    public void setRemarkCustomer(String remarkCustomer) {
        this.remarkCustomer = remarkCustomer;
    }

    public static RemarkUtil getInstance() {
        return RemarkUtil.Holder.instance;
    }

    private static class Holder {
        private static RemarkUtil instance = new RemarkUtil();
    }
}
