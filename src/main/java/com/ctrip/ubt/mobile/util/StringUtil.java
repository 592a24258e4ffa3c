/*
 * Whitespace is not empty, so emptyOrNull(" ") is false.
 */
package com.ctrip.ubt.mobile.util;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static boolean emptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    public static String formatNullString(String s) {
        return s == null ? "" : s;
    }
}
