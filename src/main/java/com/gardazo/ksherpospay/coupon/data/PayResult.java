/*
 * Serializable holder for a single message string.
 */
package com.gardazo.ksherpospay.coupon.data;

import java.io.Serializable;

public class PayResult implements Serializable {

    public String message;

}
