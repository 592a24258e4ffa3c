/*
 * Starts at most one ANR watchdog thread per process, because the method is synchronized and the
 * static field records the running watch.
 */
package com.ctrip.ubt.mobile.metric;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;

/**
 * Starts the process's single ANR watchdog when the ANR_TRACK sampling selects this device.
 */
public class ANRMetric {
    private static final String LOG_TAG = "UBTMobileAgent-ANRMetric";
    private static ANRWatch anrWatch;

    public static synchronized void startANRWatch() {
        // With the switch off nothing is stored, so a later call checks the switch again.
        if (anrWatch != null || !DispatcherContext.getInstance().switchANRTrack()) {
            return;
        }
        anrWatch = new ANRWatch();
        anrWatch.setName("UBT-ANRWatch");
        // A daemon thread, so the watchdog never keeps the process from exiting.
        anrWatch.setDaemon(true);
        anrWatch.start();
        LogCatUtil.d(LOG_TAG, "ANR watch started.");
    }
}
