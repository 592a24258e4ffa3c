/*
 * Static helpers that read device facts straight from the platform on every call, with no caching.
 * The methods that read /proc/meminfo or look up the network interface turn failures into 0 or ""
 * instead of throwing.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;

/** Device facts: dip to pixel, screen, storage, memory, MAC, root, CPU. */
public class DeviceUtil {

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 1.5 dp at density 3 gives 4.5
        // px, which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics) + 0.5f);
    }

    public static int getPixelFromDip(float dip) {
        // Uses the system resources, so no Context is needed.
        return getPixelFromDip(Resources.getSystem().getDisplayMetrics(), dip);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static long getSDAvailableSize() {
        // The StatFs constructor throws IllegalArgumentException when the path cannot be read, and
        // these size methods do not catch it.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getSDTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes();
    }

    /**
     * Measures the data partition instead of external storage.
     */
    public static long getDiskAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getDiskTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /** Bytes, from /proc/meminfo MemAvailable. */
    public static long getAvailableMemory() {
        return readMemInfo("MemAvailable:");
    }

    /** Bytes, from /proc/meminfo MemTotal. */
    public static long getTotalMemorySize() {
        return readMemInfo("MemTotal:");
    }

    private static long readMemInfo(String key) {
        BufferedReader reader = null;
        try {
            // Lines look like "MemTotal:  3841232 kB"; the key includes the colon, so a key only
            // matches the line with exactly that field name.
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    // Strips the key and "kB", then scales kibibytes to bytes: 3841232 kB gives
                    // 3933421568.
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
                }
            }
        } catch (Exception e) {
            LogUtil.e("read meminfo failed: " + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached when the file cannot be read, the key is absent or parsing fails, so 0 means
        // unknown.
        return 0;
    }

    /** The wlan0 hardware address, "" when unknown. */
    public static String getMacAddress() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // Both a missing wlan0 interface and a missing address give "".
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Writes each byte as two uppercase hex digits, with colons between them; %02X
                // formats a negative byte as unsigned, so -1 prints "FF".
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when an su binary is on the device. */
    public static boolean isRoot() {
        // Only checks whether a file exists at these fixed paths; it does not run su.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isARMCPU(Context context) {
        // Any ABI starting with "arm" counts, whether 32 or 64 bit.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
