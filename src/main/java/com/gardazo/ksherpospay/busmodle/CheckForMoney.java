/*
 * Carries one money amount as a double in a public field.
 */
package com.gardazo.ksherpospay.busmodle;

public class CheckForMoney {
    public double mMoney;
}
