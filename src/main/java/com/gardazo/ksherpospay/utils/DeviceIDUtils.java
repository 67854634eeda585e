/*
 * Builds a per-device identifier as the MD5 of the IMEI, the Android ID and the serial number. It
 * stores both the raw IMEI and the hash in Pref, so later calls return the stored values. getSN
 * calls getIMEI2 with the application context; getIMSI reads the subscriber ID without storing it.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.log.Logger;

import java.lang.reflect.Method;

public class DeviceIDUtils {
    private static final String TAG = "DeviceIDUtils";
    private static final String DEVICE_IMEI = "DEVICE_IMEI";
    private static final String DEVICE_IMEI0 = "DEVICE_IMEI0";

    private static final String DEFAULT_IMEI = "DEFAULT_IMEI";

    /**
     * These hold the last value read or computed; the early returns come from Pref, not from these
     * fields.
     */
    private static String sImei = "";
    private static String sImei2 = "";

    public static String getIMEI2(Context context) {
        sImei2 = Pref.getString(context, DEVICE_IMEI, "");
        if (!TextUtils.isEmpty(sImei2)) {
            return sImei2;
        }
        String imei = getIMEI(context);
        String androidId = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNo = getDeviceSerial();
        // A null part becomes the text "null" in this concatenation, and an unreadable IMEI
        // contributes "DEFAULT_IMEI". In either case the hash is stored and returned by later
        // calls, even after the real values become readable.
        sImei2 = MD5Utils.getMD5(imei + androidId + serialNo);
        Logger.d("getIMEI2", "imei = " + imei + ", androidId = " + androidId + ", serialNo = " + serialNo + ", sImei2 = " + sImei2);

        Pref.putString(context, DEVICE_IMEI, sImei2);
        Logger.d(TAG, "m2 = " + sImei2);
        return sImei2;
    }

    private static String getIMEI(Context context) {
        try {
            sImei = Pref.getString(context, DEVICE_IMEI0, "");
            if (!TextUtils.isEmpty(sImei)) {
                return sImei;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission or a null TelephonyManager, is swallowed
            // and leads to the DEFAULT_IMEI fallback.
            sImei = tm.getDeviceId();
            if (!TextUtils.isEmpty(sImei)) {
                Pref.putString(context, DEVICE_IMEI0, sImei);
                return sImei;
            }
        } catch (Exception e) {
        }

        // The fallback is not written to Pref, so the next call to getIMEI tries the device again.
        return DEFAULT_IMEI;
    }

    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String getDeviceSerial() {
        String serialNo = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The hidden SystemProperties class is reached by reflection; invoke ignores the
            // receiver for this static method, and any failure leaves the serial as "".
            serialNo = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception ignored) {
        }
        return serialNo;
    }

    public static String getSN() {
        String sn = getIMEI2(Application.getInstance());
        Logger.d(TAG, "the sn:" + sn);
        return sn;
    }
}
