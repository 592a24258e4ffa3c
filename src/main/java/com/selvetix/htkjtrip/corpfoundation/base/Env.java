/*
 * Logging settings fixed at class load: verbose level, debug on.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.util.Log;

public class Env {
    public static int LOG_LEVEL;
    public static boolean isDebug;

    static {
        LOG_LEVEL = Log.VERBOSE;
        isDebug = true;
    }
}
