/*
 * Adds up the byte size of a file or directory tree and turns byte counts into short display
 * strings. getCacheSize sums the internal cache and, when present, the external cache through the
 * recursive getFileSize. formatSize picks the largest unit below the value.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Measures files and the app's cache directories and formats sizes for display.
 */
public class CacheSize {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * The external cache is null when shared storage is unavailable, so only the internal cache is
     * counted then.
     */
    public static long getCacheSize(Context context) {
        long size = getFileSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            size += getFileSize(external);
        }
        return size;
    }

    /**
     * A missing file or null counts as 0. A directory is the sum of all files under it, found
     * depth-first. When listFiles returns null, for example on an unreadable directory, that
     * subtree adds nothing.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String formatSize(File file) {
        return formatSize(getFileSize(file));
    }

    /**
     * The value is scaled by 1024 per unit and shown with two decimals, for example 1536 becomes
     * "1.50KB" and 1023 stays "1023B". DecimalFormat uses the default locale's symbols, so the
     * decimal separator can differ between devices.
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
