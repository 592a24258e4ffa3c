/*
 * Only the first char is looked at: ASCII letters are upper-cased directly, and other chars go
 * through their two-byte GB2312 code.
 */
package com.selvetix.htkjtrip.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Locale;

/** First letter of a name for the contact index: A-Z, Chinese characters by their GB2312 pinyin, else "#". */
public class PinyinUtils {
    /**
     * Ascending range starts, one more than GB_LETTERS: letter i covers codes from GB_BOUNDS[i] up
     * to, but not including, GB_BOUNDS[i + 1].
     */
    private static final int[] GB_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] GB_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    public static String getPinYinHeadChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        char c = str.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length == 2) {
            // Each byte minus 160 gives a two-digit part; e.g. bytes 0xB5 0xC8 give 21 * 100 + 40
            // = 2140, which lies in [2078, 2274) and so maps to 'D'.
            int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < GB_LETTERS.length; i++) {
                if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                    return String.valueOf(GB_LETTERS[i]);
                }
            }
        }
        // Also reached for codes below the first bound or at or above the last, and for chars that
        // GB2312 cannot encode, which come out as a single byte.
        return "#";
    }
}
