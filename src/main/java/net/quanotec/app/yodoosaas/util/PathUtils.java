/*
 * Classifies attachment paths. A path is remote when it starts with an http or https scheme in any
 * letter case. It is an image when its file name ends in one of a fixed set of suffixes.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Path and URL helpers for attachments.
 */
public class PathUtils {

    /**
     * These are compared with the lower-cased file name, so .JPG also counts.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static boolean isRemote(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int query = path.indexOf('?');
        String clean = query >= 0 ? path.substring(0, query) : path;
        return clean.substring(clean.lastIndexOf('/') + 1);
    }

    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        // Uses the name without its query, so "pic.png?v=2" counts as an image.
        String lower = getFileName(path).toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
