/*
 * Formats the current time with millisecond precision on a 24-hour clock, using a fresh formatter
 * for each call.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date helpers for log lines. */
public class DateUtil {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
