/*
 * Keeps the app's shared date, time and amount formatters as static constants, with several alias
 * names pointing at each single instance, plus an amount-or-text Format, a bill status enum, a
 * version-check holder and a role-name lookup. Every alias of a pattern is the very same object,
 * so a setting changed through one name (time zone, lenience) shows through all of them.
 */
package net.quanotec.app.yodoosaas.dateformat;

import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/** The date and amount formats shared by the screens, plus a few app-wide flags. */
public class DateFormats {

    /**
     * DEBUG and debug are the same compile-time constant false, so branches tested on either never
     * run.
     */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;

    /**
     * Prints a four-digit year, month and day, zero-padded and joined by hyphens.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Every name from here down to BillStatus is this one object, so they all print the same text.
     */
    public static final DateFormat dateFormat = DATE_FORMAT;
    public static final DateFormat date = DATE_FORMAT;
    public static final DateFormat DAY_FORMAT = DATE_FORMAT;
    public static final DateFormat titleFormat = DATE_FORMAT;
    public static final DateFormat FULL_DATE_FORMAT = DATE_FORMAT;
    public static final DateFormat TRAVEL_DATE_FORMAT = DATE_FORMAT;
    public static final DateFormat SHORT_DATE = DATE_FORMAT;
    public static final DateFormat shortDate = DATE_FORMAT;
    public static final DateFormat monthDayFormat = DATE_FORMAT;
    /** Travel dates (named like the enum below; as a field it wins in DateFormats.BillStatus.format). */
    public static final DateFormat BillStatus = DATE_FORMAT;

    /** Date followed by a space, for texts that append the time of day. */
    public static final DateFormat FULL_DATE = new SimpleDateFormat("yyyy-MM-dd ");
    /**
     * monthDay is the FULL_DATE object, so it prints the whole date with a trailing space, not a
     * month and day.
     */
    public static final DateFormat monthDay = FULL_DATE;

    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat DATE_TIME = DATE_TIME_FORMAT;
    public static final DateFormat dateTime = DATE_TIME_FORMAT;

    public static final DateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");

    public static final DateFormat HOUR_MINUTE_FORMAT = new SimpleDateFormat("HH:mm");
    public static final DateFormat TIME = HOUR_MINUTE_FORMAT;
    public static final DateFormat time = HOUR_MINUTE_FORMAT;
    /**
     * dateTimeFormat is the hour-minute object, so it prints only the time, never the date.
     */
    public static final DateFormat dateTimeFormat = HOUR_MINUTE_FORMAT;

    /**
     * "EEEE" prints the full weekday name in the default locale.
     */
    public static final DateFormat WEEK_FORMAT = new SimpleDateFormat("EEEE");

    /**
     * Always two decimals and at least one integer digit, with DecimalFormat's default half-even
     * rounding: 3 gives "3.00", 0.5 gives "0.50", 0.125 gives "0.12".
     */
    public static final NumberFormat AMOUNT_FORMAT = new DecimalFormat("0.00");
    public static final NumberFormat amountFormat = AMOUNT_FORMAT;
    public static final NumberFormat amount = AMOUNT_FORMAT;
    public static final NumberFormat money = AMOUNT_FORMAT;
    public static final NumberFormat MONEY_FORMAT = AMOUNT_FORMAT;
    public static final NumberFormat PRICE = AMOUNT_FORMAT;

    /** Amounts as "0.00"; anything that is not a number is shown as its text. */
    public static final Format textFormat = new Format() {
        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // Any Number subclass takes the amount pattern, so Integer 7 gives "7.00"; the
            // FieldPosition is left untouched.
            if (obj instanceof Number) {
                return toAppendTo.append(AMOUNT_FORMAT.format(obj));
            }
            // null appends nothing rather than "null"; any other object appends its toString.
            return toAppendTo.append(obj == null ? "" : obj.toString());
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // Parsing gives back a Number whatever type was formatted, so "12.50" yields 12.5; pos
            // moves past the digits read, or gets an error index when none parse.
            return AMOUNT_FORMAT.parseObject(source, pos);
        }
    };

    /** The state of a bill as passed to the bill screens in the "status" extra. */
    public enum BillStatus {
        STATUS_SUBMITED, STATUS_WAIT_APPROVAL, STATUS_APPROVED, STATUS_INFORM
    }

    /** What the last version check found. */
    public static class VersionInfo {
        /**
         * Static, so there is one value for the whole process: false and null until a version
         * check sets them.
         */
        public static boolean hasNewVersion;
        public static String newVersion;
    }

    /** Names the role a user's type stands for (0 no company, 1 member, 2 administrator). */
    public static class RoleNameResolver {
        public static String getRoleName(Context context, int type) {
            // Only 0 and 2 have their own names; 1 and any other value, negative ones too, fall
            // through to "Member".
            switch (type) {
            case 0:
                return "No company";
            case 2:
                return "Administrator";
            default:
                return "Member";
            }
        }
    }
}
