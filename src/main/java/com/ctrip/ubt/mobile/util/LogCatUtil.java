/*
 * Routes SDK log lines to android.util.Log, reading the debug-log flag from UBTInitiator on every
 * call so a change applies from the next line on.
 */
package com.ctrip.ubt.mobile.util;

import android.util.Log;

import com.ctrip.ubt.mobile.UBTInitiator;

/**
 * SDK logging: errors always, debug/info/warn lines only while debug logging is on.
 */
public class LogCatUtil {

    private static boolean verbose() {
        return UBTInitiator.getInstance().getNeedDebugLog();
    }

    /**
     * A null message becomes "null", so Log never receives a null string.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        if (verbose()) {
            Log.d(tag, text(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (verbose()) {
            Log.i(tag, text(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (verbose()) {
            Log.w(tag, text(msg));
        }
    }

    /**
     * Errors skip the debug-log check and are written in every mode.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }
}
