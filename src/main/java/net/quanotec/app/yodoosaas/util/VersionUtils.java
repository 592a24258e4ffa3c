/*
 * isLollipop is true on API level 21 and above.
 */
package net.quanotec.app.yodoosaas.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
