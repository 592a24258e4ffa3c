/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the running
 * application's package, so layouts, views, drawables, strings, animations, colors and dimensions
 * can be found without compiled R constants. The application context is found once by reflection
 * on ActivityThread.currentApplication and then kept in a static field for every later lookup.
 */
package com.cyvelix.utils;

import android.app.Application;
import android.content.Context;

/** Looks up the SDK's resources by name in the running application's package. */
public class ResourceIDFinder {

    private static Context context;

    /**
     * Returns 0 in two cases: when getIdentifier finds no such name, and when the reflection
     * fails.
     */
    private static int getResID(String name, String type) {
        try {
            if (context == null) {
                // currentApplication is static, hence invoke(null).
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                context = app.getApplicationContext();
            }
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    public static int getResDrawableID(String name) {
        return getResID(name, "drawable");
    }

    public static int getResStringID(String name) {
        return getResID(name, "string");
    }

    public static int getResAnimID(String name) {
        return getResID(name, "anim");
    }

    public static int getResColorID(String name) {
        return getResID(name, "color");
    }

    public static int getResDimenID(String name) {
        return getResID(name, "dimen");
    }
}
