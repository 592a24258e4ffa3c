/*
 * Both methods get the application context by reflection, so they need no Context argument, and
 * both turn any failure into a fixed string.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Carrier and network type of the device, for reports. */
public class NetworkStateUtil {

    public static String getCarrierName() {
        try {
            TelephonyManager manager = (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager == null ? null : manager.getNetworkOperatorName();
            // Gives "" when there is no telephony service or no operator name.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** "WIFI", "MOBILE(LTE)" ..., or "None" when not connected. */
    public static String getNetworkTypeInfo() {
        try {
            ConnectivityManager manager = (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "None";
            }
            String subtype = info.getSubtypeName();
            // The subtype is appended in parentheses only when it is non-empty.
            return info.getTypeName() + (subtype == null || subtype.length() == 0 ? "" : "(" + subtype + ")");
        } catch (Exception e) {
            // Distinct from "None": here the reflection or the service lookup failed, not the
            // connection.
            return "Unknown";
        }
    }

    private static Context appContext() throws Exception {
        // Calls the hidden ActivityThread.currentApplication through reflection; a null result
        // makes the callers' getSystemService throw, and their catch blocks handle it.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
