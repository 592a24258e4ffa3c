/*
 * Chooses a pattern by comparing the date with the current moment in the default time zone. Each
 * call formats with a new SimpleDateFormat, so the non-thread-safe formatter is never shared.
 */
package net.quanotec.app.yodoosaas.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message time labels: the time alone for today, month and day within this year, else the full
 * date.
 */
public class TimeFormatUtils {

    public static String formatTime(Date date) {
        return getTimestampString(date);
    }

    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
