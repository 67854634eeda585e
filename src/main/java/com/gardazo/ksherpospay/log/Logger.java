/*
 * Thin static wrapper that forwards debug, info and verbose messages straight to android.util.Log;
 * the private constructor keeps it from being instantiated.
 */
package com.gardazo.ksherpospay.log;

import android.util.Log;

/**
 * The app's log calls, written to logcat.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
