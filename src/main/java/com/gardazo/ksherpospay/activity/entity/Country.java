package com.gardazo.ksherpospay.activity.entity;

/**
 * Four country constants, with None for no country.
 */
public enum Country {
    None, CN, TH,AP
}
