/*
 * Holds one lazily created, process-wide wrapper around a private SharedPreferences file. Typed
 * getters return the caller's default for missing keys, and every write is applied asynchronously.
 * Lists are read back by splitting a stored comma-joined string.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App-wide key/value settings and drafts; lists are stored comma-separated.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "yodoo_preferences";
    private static PreferenceHelper instance;
    private SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // The application context is kept rather than the caller's, so the singleton never holds
        // on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot create two instances; later calls ignore their
     * context argument.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, String value) {
        put(key, value);
    }

    public List<String> getList(String key) {
        String value = preferences.getString(key, null);
        // Null or empty gives a new empty list. "a,b,,c" gives [a, b, , c] because split keeps
        // inner empty entries, while "a,b," gives [a, b].
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size; the copy lets the caller
        // add and remove entries.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
