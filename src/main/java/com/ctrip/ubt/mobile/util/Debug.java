/*
 * Eager singleton; every line goes through LogCatUtil.d, so nothing is written while debug logging
 * is off.
 */
package com.ctrip.ubt.mobile.util;

/**
 * Trace of the sender's steps, written to the debug log.
 */
public class Debug {
    private static final String LOG_TAG = "UBTMobileAgent-Debug";
    private static final Debug INSTANCE = new Debug();

    private Debug() {
    }

    public static Debug getInstance() {
        return INSTANCE;
    }

    public void addLog(String log) {
        LogCatUtil.d(LOG_TAG, log);
    }
}
