/*
 * Null-tolerant checks: null counts as empty, and two nulls are equal while null and "" are not.
 */
package ctrip.foundation.util;

/** String checks of the Ctrip components. */
public class StringUtil {

    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
