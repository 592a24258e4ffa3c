/*
 * Two separate helpers: one turns a throwable into its printed stack trace, and the other picks
 * the freshest cached location fix.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace text and last known device location.
 */
public class SystemUtil {
    private static final String LOG_TAG = "UBTMobileAgent-SystemUtil";

    /**
     * A null throwable gives "" instead of throwing.
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    /**
     * The newest last known fix of the GPS and network providers, or null without one or without
     * the location permission.
     */
    public static Location getGPSLocation(Context context) {
        if (context == null) {
            return null;
        }
        Location best = null;
        try {
            // Only cached fixes are read and no location request is started, so the result may be
            // old.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            // GPS is read first, and a network fix replaces it only when strictly newer, so equal
            // times keep the GPS fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            LogCatUtil.w(LOG_TAG, "no location permission");
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return best;
    }
}
