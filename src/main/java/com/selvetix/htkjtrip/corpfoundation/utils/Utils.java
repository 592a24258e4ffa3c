/*
 * Maps the default locale to the app's language codes.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import java.util.Locale;

/** General helpers. */
public class Utils {

    /** The device language as the app names it: "chs", "cht" or "en". */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        // Examples: zh-TW, zh-HK, zh-MO or the Hant script give "cht"; zh-CN and zh-SG give "chs";
        // any non-Chinese locale gives "en".
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "cht";
        }
        return "chs";
    }
}
