/*
 * Starts one HandlerThread named "sip" on the first call and posts every runnable to it, so they
 * run one at a time in posting order; synchronized keeps two first calls from starting two
 * threads.
 */
package com.selvetix.htkjtrip.util;

import android.os.Handler;
import android.os.HandlerThread;

/** The one background ("SIP") thread timer callbacks run on. */
public class ThreadUtils {
    private static Handler sipHandler;

    public static synchronized void runOnSipThread(Runnable runnable) {
        if (sipHandler == null) {
            HandlerThread thread = new HandlerThread("sip");
            thread.start();
            sipHandler = new Handler(thread.getLooper());
        }
        sipHandler.post(runnable);
    }
}
