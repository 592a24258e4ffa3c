/*
 * Works on "yyyyMMdd" strings, which are parsed to calendars at midnight. The relative-day methods
 * compare such a date with today's midnight to get a whole-day offset, which then indexes a
 * five-entry label table centred on today. Null or invalid input yields an empty string rather
 * than an exception.
 */
package ctrip.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date texts of the date views: formatting, relative days, fixed-date holidays, weekdays. */
public class DateUtil {

    /** Format type 6: "yyyyMMdd", the date string the other methods take. */
    private static final int SIMPLEFORMATTYPE6 = 6;

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] FIVE_DAYS = {"前天", "昨天", "今天", "明天", "后天"};

    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, int type) {
        if (calendar == null) {
            return "";
        }
        // Any type other than 6 gets the full date-time pattern.
        String pattern = type == SIMPLEFORMATTYPE6 ? "yyyyMMdd" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /** "yyyyMMdd" to a calendar at 00:00 of that day; null if unparseable. */
    public static Calendar getCalendarByDateStr(String dateStr) {
        try {
            Calendar calendar = Calendar.getInstance();
            // A null string makes parse throw the NullPointerException caught below; the default
            // lenient parser rolls odd values over, so month 13 becomes January of the next year.
            calendar.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(dateStr));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "今天", "明天" or "后天" for today and the next two days, else "". */
    public static String getDateStrCompareToDay(String dateStr) {
        int days = daysFromToday(dateStr);
        // The table index is days + 2, so today (0) maps to index 2 and day 2 to index 4; past
        // dates give "".
        return days >= 0 && days <= 2 ? FIVE_DAYS[days + 2] : "";
    }

    /** "前天" to "后天" for the five days around today, else "". */
    public static String getFiveDateStrCompareToDay(String dateStr) {
        int days = daysFromToday(dateStr);
        // The same offset over the range -2 to 2; the Integer.MIN_VALUE returned for unparseable
        // input falls outside it and gives "".
        return days >= -2 && days <= 2 ? FIVE_DAYS[days + 2] : "";
    }

    /** The fixed-date holiday of a "yyyyMMdd" date, else "". */
    public static String getHolidayString(String dateStr) {
        if (dateStr == null || dateStr.length() < 8) {
            return "";
        }
        // Characters 4 to 7 are the MMdd part; only the length is checked, so any text with
        // matching characters in those positions matches.
        switch (dateStr.substring(4, 8)) {
            case "0101":
                return "元旦";
            case "0214":
                return "情人节";
            case "0501":
                return "劳动节";
            case "0601":
                return "儿童节";
            case "1001":
                return "国庆节";
            case "1225":
                return "圣诞节";
            default:
                return "";
        }
    }

    /** "周一" ... "周日". */
    public static String getShowWeekByCalendar2(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEKS, which starts on
        // Sunday.
        return calendar == null ? "" : WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static int daysFromToday(String dateStr) {
        Calendar date = getCalendarByDateStr(dateStr);
        if (date == null) {
            return Integer.MIN_VALUE;
        }
        // Today is formatted and then parsed again to drop the time of day, so both sides are at
        // midnight.
        Calendar today = getCalendarByDateStr(getCalendarStrBySimpleDateFormat(Calendar.getInstance(), SIMPLEFORMATTYPE6));
        long diff = date.getTimeInMillis() - today.getTimeInMillis();
        // Rounding instead of truncating absorbs a daylight-saving hour: a 23-hour gap still
        // counts as one day.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }
}
