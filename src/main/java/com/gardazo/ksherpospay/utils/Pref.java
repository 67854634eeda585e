/*
 * Gathers the preference key names, default flags and stored value codes used across the app, and
 * passes every typed read and write to FuncSp with the caller's key and default. Each getter and
 * setter is a one-line pass-through, so storage behaviour lives entirely in FuncSp. clear() resets
 * the login and session entries and leaves user settings in place.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Context;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.provider.spdb.FuncSp;

/**
 * Holds only static members; it is never instantiated.
 */
public final class Pref {
    /**
     * Nothing in this class applies these defaults; callers pass them to getBoolean with the KEY_*
     * of the same name, e.g. getBoolean(ctx, KEY_MESSAGE_VOICE, DEFAULT_MESSAGE_VOICE).
     */
    public static final boolean DEFAULT_MESSAGE_ALERT_SOUND = true;
    public static final boolean DEFAULT_MESSAGE_VIBRATE = false;
    public static final boolean DEFAULT_MESSAGE_VOICE = true;
    public static final boolean DEFAULT_OPEN_VOICE_PROMPT = true;
    public static final boolean DEFAULT_RECEIPT_ANY_CASHIER_PRINT_ALL = false;
    public static final boolean DEFAULT_RECEIPT_COPY = false;
    public static final boolean DEFAULT_RECEIPT_COPY_ORDER = false;
    public static final boolean DEFAULT_RECEIPT_SIGNATURE = false;
    /**
     * The key strings are the stored identifiers, so changing one makes reads look under a
     * different name and earlier saved values are no longer found. Constant names and strings do
     * not always match, e.g. KEY_PUSH_ID is stored as "google_push_id", so search by the string
     * when tracing stored data.
     */
    public static final String KEY_CLOCK_ID = "clock_id";
    public static final String KEY_COLLECTION_REMARK = "collection_remark";
    public static final String KEY_CONSUMER_REMARK = "consumer_remark_enable";
    public static final String KEY_COOKIES = "cookies";
    public static final String KEY_DEVICE_INIT_DATA = "device_init_data";
    public static final String KEY_IS_CONFIRM = "is_confirm";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LAST_ACCOUNT = "last_account";
    public static final String KEY_LINK_PAY_TIP_SHOWN = "link_pay_tip_shown";
    public static final String KEY_LOGIN_DATA = "login_data";
    public static final String KEY_LOGIN_TIME = "login_time";
    public static final String KEY_MESSAGE_ALERT_SOUND = "message_alert_sound";
    public static final String KEY_MESSAGE_VIBRATE = "message_vibrate";
    public static final String KEY_MESSAGE_VOICE = "message_voice";
    public static final String KEY_ONE_QRCODE = "one_qrcode";
    public static final String KEY_OPEN_VOICE_PROMPT = "open_voice_prompt";
    public static final String KEY_POS_NO = "pos_no";
    public static final String KEY_PRE_AUTH_CASHIER_ENABLE = "pre_auth_cashier_enable";
    public static final String KEY_PUSH_ID = "google_push_id";
    public static final String KEY_RATE = "rate";
    public static final String KEY_RECEIPT_ANY_CASHIER_PRINT_ALL = "receipt_any_cashier_print_all";
    public static final String KEY_RECEIPT_COPY = "receipt_copy";
    public static final String KEY_RECEIPT_COPY_ORDER = "receipt_copy_order";
    public static final String KEY_RECEIPT_SIGNATURE = "receipt_signature";
    public static final String KEY_REFUND_NEXT_DAY = "ksherBoss_RefundSetting";
    public static final String KEY_REFUND_OTHER_CASHIER = "refund_other_cashier_enable";
    public static final String KEY_REFUND_PWD = "refund_password";
    public static final String KEY_REFUND_PWD_TYPE = "refund_password_type";
    public static final String KEY_REFUND_TODAY = "refund_today_enable";
    public static final String KEY_SHOW_GUIDE = "show_guide";
    public static final String KEY_START_VERSION = "start_version";
    public static final String KEY_TH_WALLET_REMARK = "th_wallet_remark_enable";
    /**
     * These codes are strings, not numbers or booleans, so they go through getString and putString
     * and are compared as text.
     */
    public static final String REMARK_CONSUMER = "1";
    public static final String REMARK_MERCHANT = "0";
    public static final String REMARK_NONE = "-1";
    public static final String STATE_DISABLE = "0";
    public static final String STATE_ENABLE = "1";
    public static final String VALUE_PWD_TYPE_CUSTOM = "custom";
    public static final String VALUE_PWD_TYPE_LOGIN = "login";

    public static String getString(Context context, String key, String defValue) {
        return FuncSp.getFuncSpStr(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        FuncSp.setFuncSpStr(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return FuncSp.getFuncSpInt(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        FuncSp.setFuncSpInt(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return FuncSp.getFuncSpBoolean(context, key, defValue);
    }

    /**
     * Unlike the other getters it takes no default and hands the key straight to
     * FuncSp.testFuncSpValue, so the result for a missing key is decided there.
     */
    public static boolean getBooleanSP(Context context, String key) {
        return FuncSp.testFuncSpValue(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        FuncSp.setFuncSpBoolean(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return FuncSp.getFuncSpLong(context, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        FuncSp.setFuncSpLong(context, key, value);
    }

    public static double getDouble(Context context, String key, double defValue) {
        return FuncSp.getFuncSpDouble(context, key, defValue);
    }

    public static void putDouble(Context context, String key, double value) {
        FuncSp.setFuncSpDouble(context, key, value);
    }

    /**
     * Overwrites the login, session, remark and refund password entries with 0, false or "" rather
     * than removing them; language, last account, push id, message and receipt options and the
     * other keys keep their values.
     */
    public static void clear() {
        // Takes the context from Application.getInstance(), so callers need not pass one.
        Context application = Application.getInstance();
        putLong(application, KEY_LOGIN_TIME, 0L);
        putString(application, KEY_LOGIN_DATA, "");
        putBoolean(application, KEY_IS_CONFIRM, false);
        putString(application, KEY_POS_NO, "");
        putString(application, KEY_ONE_QRCODE, "");
        putString(application, KEY_COOKIES, "");
        putString(application, KEY_CONSUMER_REMARK, "");
        putString(application, KEY_COLLECTION_REMARK, "");
        putString(application, KEY_TH_WALLET_REMARK, "");
        putString(application, KEY_REFUND_PWD_TYPE, "");
        putString(application, KEY_REFUND_PWD, "");
    }
}
