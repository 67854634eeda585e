/*
 * Reads the active network from ConnectivityManager and reduces it to a type code, a connected
 * flag or a short label.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static final int TYPE_NONE = -1;

    public static boolean isConnected(Context context) {
        return getNetType(context) != TYPE_NONE;
    }

    /**
     * A ConnectivityManager.TYPE_* value, or TYPE_NONE when offline.
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also yields TYPE_NONE.
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    public static String getNetTypeString(int type) {
        switch (type) {
            case TYPE_NONE:
                return "none";
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Any other type, such as Bluetooth or VPN, maps to other.
            default:
                return "other";
        }
    }
}
