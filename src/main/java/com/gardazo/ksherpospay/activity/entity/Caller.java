package com.gardazo.ksherpospay.activity.entity;

/**
 * Two caller constants: HOME and COUPON.
 */
public enum Caller {
    HOME, COUPON
}
