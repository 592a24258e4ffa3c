/*
 * Creates a new SimpleDateFormat on each call because that class is not thread-safe; Locale.US
 * keeps the digits ASCII.
 */
package com.ctrip.ubt.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wall-clock time as text.
 */
public class ClockUtil {

    public static String getCurrentClock() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
