/*
 * A public static HashMap with no synchronisation; a later put with the same key replaces the
 * earlier activity.
 */
package net.quanotec.app.base.manager;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Keeps the live activities of the app. */
public class ActivityHolder {

    /** The created activities, keyed by their simple class name. */
    public static class ActivityRegistry {
        public static final Map<String, Activity> activities = new HashMap<String, Activity>();
    }
}
