/*
 * Formats an amount to two decimals, 3.456 giving "3.46"; non-positive gives "0".
 */
package com.gardazo.ksherpospay.utils;

public class FormatUtils {
    public static String get2DecimalString(double amount) {
        if (amount <= 0) {
            return "0";
        }
        return String.format("%.2f", amount);
    }
}
