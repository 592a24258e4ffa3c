/*
 * Reads the cached order text from its own preferences file, kept apart from the app-wide one, and
 * returns defValue when nothing is stored.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;

/**
 * Cached Ctrip order search replies.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "ctrip_orders";
    private static final String KEY_ORDERS = "cached_orders";

    public static String getCachedOrders(Context context, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ORDERS, defValue);
    }
}
