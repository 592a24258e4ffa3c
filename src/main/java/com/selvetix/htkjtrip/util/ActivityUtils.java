/*
 * One static call wraps Activity.finishAffinity, so the activity passed must not be null.
 */
package com.selvetix.htkjtrip.util;

import android.app.Activity;

/** Leaves the portal: closes the activity and every one below it in its task. */
public class ActivityUtils {
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }
}
