/*
 * Plain holder for the details of a remote-collection payment: the pay URL, merchant order number,
 * total amount, two remarks and an instalment fee-payer channel list. It only stores strings
 * through getters and setters, with no parsing or checks. It is Serializable, so an instance can
 * be written and restored through Java serialization.
 */
package com.gardazo.ksherpospay.network.entity;

import java.io.Serializable;

/**
 * Every field is a String and stays null until its setter is called; Java serialization needs all
 * fields to be Serializable, which String is.
 */
public class RemoteCollectionData implements Serializable {
    private String instal_fee_payer_merchant_channel_list;
    private String payUrl;
    private String merchantOrderNo;
    /**
     * Kept as text; no unit or number format is enforced here.
     */
    private String totalAmount;
    private String remarkMerchant;
    private String remarkCustomer;

    public String getInstal_fee_payer_merchant_channel_list() {
        return instal_fee_payer_merchant_channel_list;
    }

    public void setInstal_fee_payer_merchant_channel_list(String instal_fee_payer_merchant_channel_list) {
        this.instal_fee_payer_merchant_channel_list = instal_fee_payer_merchant_channel_list;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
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
}
