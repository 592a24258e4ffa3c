/*
 * Reads and writes string values in the app's default preference file through the holder's
 * context, and opens other preference files by name, private by default.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

/** The app's default preference file, plus named ones. */
public class SharedPreferenceUtils {
    private static final String DEFAULT_PREF = "corp_pref";

    public static SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return CorpContextHolder.getContext().getSharedPreferences(name, mode);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        getSharedPreferences(DEFAULT_PREF).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences(DEFAULT_PREF).getString(key, defValue);
    }

    public static void remove(String key) {
        // Removing a key that is not there changes nothing.
        getSharedPreferences(DEFAULT_PREF).edit().remove(key).apply();
    }
}
