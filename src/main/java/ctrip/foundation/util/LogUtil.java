/*
 * Thin wrappers over android.util.Log that default the tag and turn null messages into "null"
 * through String.valueOf. Usage codes and metrics are written as info lines under the same tag
 * rather than sent anywhere.
 */
package ctrip.foundation.util;

import android.util.Log;

import java.util.Map;

/** Logging of the Ctrip components: debug/error lines and the usage codes and metrics they report. */
public class LogUtil {

    private static final String TAG = "Ctrip";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** A user action (e.g. "c_back"). */
    public static void logCode(String code) {
        logCode(code, null);
    }

    public static void logCode(String code, Map<String, ?> data) {
        // Appends the map's toString only when data is given, e.g. "code c_back {a=1}".
        Log.i(TAG, "code " + code + (data == null ? "" : " " + data));
    }

    /** A measured value (e.g. a request latency in seconds). */
    public static void logMetrics(String name, Number value, Map<String, String> data) {
        Log.i(TAG, "metric " + name + "=" + value + (data == null ? "" : " " + data));
    }

    /**
     * An alias of logMetrics; the double is boxed and passed as the Number.
     */
    public static void log(String name, double value, Map<String, String> data) {
        logMetrics(name, value, data);
    }
}
