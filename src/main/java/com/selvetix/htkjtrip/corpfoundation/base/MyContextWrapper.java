/*
 * Builds a context whose resources use the app's language code: "chs" and "cht" map to simplified
 * and traditional Chinese, and any other code maps to English.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/** A context whose resources follow the app language ("chs", "cht", otherwise English). */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, String language) {
        if (language == null) {
            // A null language returns the given context unchanged, without wrapping it.
            return context;
        }
        // A copy is changed, so the base context's configuration stays as it was.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale locale;
        if ("chs".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("cht".equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // For example, "fr" also maps to English.
            locale = Locale.ENGLISH;
        }
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }

    /** The application context in the current app language. */
    public static Context getContextWrapper() {
        return wrap(CorpContextHolder.getContext(), Config.CURRENT_LANGUAGE);
    }
}
