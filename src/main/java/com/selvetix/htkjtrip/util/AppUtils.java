/*
 * Collects static helpers that take either a passed Context or the shared one from
 * CorpContextHolder. Two values are cached in static fields: deviceNOType records which source the
 * last getDeviceNO call used, and netStatus holds the network type until updateNetStatus refreshes
 * it. The cache helpers add up or delete folders recursively and report sizes in kilobytes. The
 * user-agent helpers append the app version mark to the system or WebView agent.
 */
package com.selvetix.htkjtrip.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.leoma.model.ContactBean;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/** The portal's app helpers: permissions, device number, process, network, caches, user agents. */
public class AppUtils {
    private static final String DEVICE_PREF = "corp_device";
    private static final String KEY_DEVICE_NO = "device_no";
    /**
     * Stays "ANDROID_ID" until getDeviceNO runs and is overwritten on every call, so it reflects
     * only the latest call.
     */
    private static String deviceNOType = "ANDROID_ID";
    private static String netStatus;

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(CorpContextHolder.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The Android id, or, where there is none, a random id kept in preferences. */
    public static String getDeviceNO(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty id, or this one specific value, is treated as unusable and falls back to the
        // stored random id.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            deviceNOType = "ANDROID_ID";
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_DEVICE_NO, null);
        // The random id is made once and saved, so later calls return the same value until the
        // app's data is cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_NO, uuid).apply();
        }
        deviceNOType = "UUID";
        return uuid;
    }

    /** Where the last getDeviceNO value came from: "ANDROID_ID" or "UUID". */
    public static String getDeviceNOType() {
        return deviceNOType;
    }

    public static boolean isInstalled(String packageName) {
        try {
            // Looking up package info succeeds only for installed packages; NameNotFoundException
            // means the package is absent.
            CorpContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            // Scans the running processes in order; returns null when the list is null or no entry
            // has this pid.
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** The network type last seen (WIFI, 2G, 3G, 4G, or "" for none). */
    public static String getNetWorkStatus() {
        // Fetched lazily on first use. Later calls return the cached value, even after the network
        // changes, until updateNetStatus is called.
        if (netStatus == null) {
            updateNetStatus();
        }
        return netStatus;
    }

    public static void updateNetStatus() {
        netStatus = DeviceUtils.getNetWorkType();
    }

    /** Size of the WebView's caches in KB. */
    public static double getH5CacheSize() {
        Context context = CorpContextHolder.getContext();
        // Adds the Chromium cache folder and the whole webview directory; the byte total is
        // divided by 1024.0, so the result can be fractional KB.
        return (getFolderSize(new File(context.getCacheDir(), "org.chromium.android_webview"))
                + getFolderSize(context.getDir("webview", Context.MODE_PRIVATE))) / 1024.0;
    }

    /** Size of the downloaded web resources and the cache folder in KB. */
    public static double getFileCacheSize() {
        return (getFolderSize(new File(CorpConfig.WEBRESOURCE_FILE_PATH)) + getFolderSize(new File(CorpConfig.CACHE_FOLDER))) / 1024.0;
    }

    /** Size of the image cache in KB. */
    public static double getImageCaheSize() {
        return getFolderSize(new File(CorpContextHolder.getContext().getCacheDir(), "picasso-cache")) / 1024.0;
    }

    public static void deleteH5CacheFile() {
        Context context = CorpContextHolder.getContext();
        deleteFolder(new File(context.getCacheDir(), "org.chromium.android_webview"));
        // Only the Cache folder inside the webview directory is removed, so other data there
        // stays.
        deleteFolder(new File(context.getDir("webview", Context.MODE_PRIVATE), "Cache"));
    }

    public static String getCommonUA() {
        // Builds the agent from the http.agent system property plus the version mark, for requests
        // made outside a WebView.
        return System.getProperty("http.agent") + " CorpTravel_Android_" + DeviceUtils.getVersionName();
    }

    public static void generateScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Writes into shared static fields in Config, so callers read the screen size from there
        // after this runs.
        Config.ScreenWidth = dm.widthPixels;
        Config.ScreenHeight = dm.heightPixels;
    }

    public static String getPath(Uri uri) {
        return Utils.getPath(CorpContextHolder.getContext(), uri);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the system download manager is there and enabled. */
    public static boolean isDownloadManagerAvailable() {
        try {
            // Throws IllegalArgumentException when the downloads package does not exist, which is
            // reported as unavailable; the default and enabled states both count as available.
            int state = CorpContextHolder.getContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Distance in meters between two map points. */
    public static float straightLineDistanceBetweenTwoPosition(LatLng from, LatLng to) {
        return AMapUtils.calculateLineDistance(from, to);
    }

    /** Downloads an image, scaled down to about width x height; null on failure. */
    public static Bitmap getWebImg(String url, float width, float height) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            // The whole body is buffered so it can be decoded twice: once for bounds only, then
            // for pixels.
            byte[] data = org.apache.commons.io.IOUtils.toByteArray(in);
            in.close();
            conn.disconnect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample size while the halved image still covers the target. For
            // 4000x3000 aimed at 1000x750, sample goes 1 to 2 to 4 and stops because 4000/8 = 500
            // is below 1000, so the image decodes at 1000x750. A non-positive target keeps sample
            // 1.
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The WebView's agent with the portal's mark the pages look for. */
    public static String getUserAgent(WebSettings settings) {
        // Differs from getUserAgentForOtherCorp only by the trailing Leoma mark.
        return settings.getUserAgentString() + " CorpTravel_Android_" + DeviceUtils.getVersionName() + " Leoma";
    }

    /** The WebView's agent for another company's site: only the app mark, no bridge mark. */
    public static String getUserAgentForOtherCorp(WebSettings settings) {
        return settings.getUserAgentString() + " CorpTravel_Android_" + DeviceUtils.getVersionName();
    }

    private static long getFolderSize(File file) {
        // A null or missing path counts as 0 and a file returns its length. A folder returns the
        // sum over its whole tree, and a folder that cannot be listed adds nothing.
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
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete does not remove a non-empty directory; a
        // failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    /** Orders contacts by sort key, "#" last. */
    public static class SortContactListComparator implements Comparator<ContactBean> {
        @Override
        public int compare(ContactBean a, ContactBean b) {
            // A null sort key counts as "#", so contacts without one sort into the "#" group at
            // the end.
            String ka = a.getSortKey() == null ? "#" : a.getSortKey();
            String kb = b.getSortKey() == null ? "#" : b.getSortKey();
            if (ka.equals(kb)) {
                return 0;
            }
            if ("#".equals(ka)) {
                return 1;
            }
            if ("#".equals(kb)) {
                return -1;
            }
            // Other keys compare in String order, which is case-sensitive and by UTF-16 code unit;
            // for example "A" against "#" returns -1, so "A" comes first.
            return ka.compareTo(kb);
        }
    }
}
