package com.gardazo.ksherpospay;

import android.text.TextUtils;

/**
 * The merchant's currency (login mch_info.price_fee_type) and the region it implies; the UI
 * language is LocaleHelper's business.
 */
public class Language {

    public enum Region {
        TH, JP, CN, OTHER
    }

    public enum StringID {
        FEE_CHAR, FEE_NAME, FEE_NAME_CN
    }

    private static final String DEFAULT_FEE_TYPE = "THB";
    // One column per known fee type: code, sign, Chinese name (receipts) and region.
    private static final String[] FEE_TYPES = {"THB", "JPY", "CNY"};
    /**
     * These arrays are parallel to FEE_TYPES: they must keep the same length and order, as one
     * index picks from all of them.
     */
    private static final String[] FEE_CHARS = {"฿", "¥", "¥"};
    private static final String[] FEE_NAMES_CN = {"泰铢", "日元", "人民币"};
    private static final Region[] REGIONS = {Region.TH, Region.JP, Region.CN};

    private static final Language sInstance = new Language();

    /**
     * Volatile, so a fee type set by init is seen by readers on other threads.
     */
    private volatile String mFeeType = DEFAULT_FEE_TYPE;

    public static Language getInstance() {
        return sInstance;
    }

    public void init(String feeType) {
        // Upper-cased so "jpy" matches "JPY"; null or empty falls back to THB.
        mFeeType = TextUtils.isEmpty(feeType) ? DEFAULT_FEE_TYPE : feeType.toUpperCase();
    }

    public Region getRegion() {
        int i = indexOf(mFeeType);
        // An unknown code gives OTHER, so isJapan() is false for it.
        return i < 0 ? Region.OTHER : REGIONS[i];
    }

    /**
     * The exchange rate to CNY is only worth printing when the local currency is not CNY itself.
     */
    public boolean shouldShowRate() {
        return !"CNY".equals(mFeeType);
    }

    public static String getString(StringID id) {
        return getString(getInstance().mFeeType, id);
    }

    /**
     * An empty fee type means the merchant's own; an unknown one is shown by its code.
     */
    public static String getString(String feeType, StringID id) {
        if (TextUtils.isEmpty(feeType)) {
            feeType = getInstance().mFeeType;
        }
        // Matching ignores case, but an unknown code comes back as passed, e.g. "usd" stays "usd".
        int i = indexOf(feeType.toUpperCase());
        if (i < 0) {
            return feeType;
        }
        switch (id) {
            case FEE_CHAR:
                return FEE_CHARS[i];
            case FEE_NAME_CN:
                return FEE_NAMES_CN[i];
            default:
                // FEE_NAME gives the upper-case code itself, e.g. "JPY".
                return FEE_TYPES[i];
        }
    }

    private static int indexOf(String feeType) {
        for (int i = 0; i < FEE_TYPES.length; i++) {
            if (FEE_TYPES[i].equals(feeType)) {
                return i;
            }
        }
        return -1;
    }
}
