/*
 * Groups two static helpers: UrlParser reduces a path to its last segment without the query
 * string, and VersionFormatter reads this app's own version name.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * URL and version string helpers.
 */
public class UrlUtils {

    public static class UrlParser {

        /**
         * The file name a local file is stored under once uploaded.
         */
        public static String getUploadUrl(String filePath) {
            // Returns only the name, so "/sdcard/a/b.jpg" gives "b.jpg"; nothing is uploaded here.
            return parseName(filePath);
        }

        public static String parseName(String filePath) {
            return PathUtils.getFileName(filePath);
        }
    }

    public static class VersionFormatter {

        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }
}
