/*
 * Zero or negative durations return at once; an interrupt ends the sleep early, is logged and
 * leaves the thread's interrupt flag cleared.
 */
package com.ctrip.ubt.mobile.util;

/**
 * Sleep that swallows interruption.
 */
public class TimeUtil {

    public static void safeSleep(int millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            LogCatUtil.w("UBTMobileAgent-TimeUtil", "sleep interrupted");
        }
    }
}
