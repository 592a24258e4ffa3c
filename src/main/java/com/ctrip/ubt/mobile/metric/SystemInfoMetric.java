/*
 * Collects app, build, screen, network, telephony and environment details on Android and returns
 * them either as string maps under short protocol keys or as single values. Most getters compute
 * once and store the result in a static volatile field, so later calls skip the system services.
 * getSystemInfo builds the composite map by merging getAppInfo, getBuilderInfo and getDeviceInfo
 * with the single-value probes, then caches that map. Caching is check-then-set without a lock, so
 * threads racing on first use may each compute and the last write wins. Most failures are logged
 * or swallowed, which leaves defaults such as "" or null in place.
 */
package com.ctrip.ubt.mobile.metric;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.StringUtil;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 系统信息度量，采集常用的系统信息。
 */
public class SystemInfoMetric {
    /**
     * Tag passed to LogCatUtil for every error logged here.
     */
    public static final String LOG_TAG = "UBTMobileAgent-SystemInfoMetric";

    // protocol keys
    public static final String APP_PACKAGE_NAME = "pkg";
    public static final String APP_VERSION_NAME = "appver";
    public static final String SDK_VERSION = "sdkver";
    public static final String MODEL = "model";
    public static final String MANUFACTURER = "mfr";
    public static final String MAC = "mac";
    public static final String SCREEN_SIZE = "screen";
    public static final String SYSTEM_VERSION = "osver";
    /**
     * Holds the uppercase label produced by getNetType, such as "WIFI" or "UNKNOWN".
     */
    public static final String ACCESS = "access";/* NetworkStatus */
    public static final String CARRIER = "carrier";
    public static final String PROXY = "proxy";
    public static final String LANG = "lang";
    public static final String IMEI = "imei";

    /**
     * Filled with the default TimeZone ID in getSystemInfo.
     */
    public static final String TIME_ZONE = "timezone";

    /**
     * Lazily built caches; null means not built yet, and once a map is set it is returned
     * unchanged for the life of the process.
     */
    private static volatile Map<String, String> builderInfo = null;
    private static volatile Map<String, String> deviceInfo = null;
    private static volatile Map<String, String> systemInfo = null;
    private static volatile Map<String, String> appInfo = null;
    private static volatile DisplayMetrics displayMetrics = null;
    /**
     * "" means not read yet. getMacAddress fills both, and getMacAddressAboveSDK23 may overwrite
     * mac.
     */
    private static volatile String mac = "", wifiSSID = "";
    /**
     * Because an empty carrier name is stored as "", the lookup is repeated on every call until a
     * non-empty name is read.
     */
    private static volatile String rawCarrier = "";
    private static volatile String imeiValue = "";
    /**
     * Boxed so that null can mean "not yet checked", as distinct from true or false.
     */
    private static volatile Boolean isEmulatorDevice = null;

    /**
     * 1 means rooted and 0 means not rooted; any other value, including the starting 2, makes the
     * next isRoot call probe the filesystem.
     */
    private static volatile int rootState = 2;

    /**
     * Static-only utility; instances are not meant to be created.
     */
    private SystemInfoMetric() {
    }

    /**
     * Produces "<package>/<version> Android SDK/3.0.17". For package "a.b" and version "1.0" the
     * result is "a.b/1.0 Android SDK/3.0.17".
     */
    public static String createReqUserAgentString(Context context) {
        // [packageName]/[appVersion] Android SDK/[sdkVersion]
        String packageName = "", appVersionName = "";

        Map<String, String> appInfo = getAppInfo(context);
        // If getAppInfo returned null, the get call throws and is caught, so both parts stay ""
        // and the result becomes "/ Android SDK/3.0.17".
        try {
            packageName = appInfo.get(APP_PACKAGE_NAME);
            appVersionName = appInfo.get(APP_VERSION_NAME);
        } catch (Throwable _t) {
            _t.printStackTrace();
        }
        return String.format("%s/%s Android SDK/%s", packageName, appVersionName, "3.0.17");
    }

    /**
     * Returns 0 only if reading SDK_INT throws.
     */
    public static int getAndroidAPILevel() {
        int signal = 0;
        try {
            signal = android.os.Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return signal;
    }

    /**
     * The map is cached only when the package lookup succeeds and returns non-null. Otherwise null
     * is returned and the next call tries again.
     */
    public static Map<String, String> getAppInfo(Context ctx) {
        if (appInfo == null) {
            Map<String, String> tmpAppInfo = new HashMap<String, String>();

            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    String packageName = packageInfo.packageName;
                    // A missing version name is stored as the four-letter text "null", not as a
                    // Java null.
                    String packageVersionName = (packageInfo.versionName == null) ? "null" : packageInfo.versionName;

                    tmpAppInfo.put(APP_PACKAGE_NAME, packageName);
                    tmpAppInfo.put(APP_VERSION_NAME, packageVersionName);
                    // Published only after both keys are in, so readers never see a half-filled
                    // map.
                    appInfo = tmpAppInfo;

                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG, "getAppInfo exception." + e.getMessage(), e);
            }
        }
        return appInfo;
    }

    /**
     * Reads only static Build fields; the context is not used.
     */
    public static Map<String, String> getBuilderInfo(Context context) {
        if (builderInfo == null) {
            HashMap<String, String> tmpBuilderInfo = new HashMap<String, String>();

            tmpBuilderInfo.put(SYSTEM_VERSION, Build.VERSION.RELEASE);
            tmpBuilderInfo.put(SDK_VERSION, "3.0.17");
            tmpBuilderInfo.put(MODEL, Build.MODEL);
            tmpBuilderInfo.put(MANUFACTURER, Build.MANUFACTURER);

            builderInfo = tmpBuilderInfo;
        }
        return builderInfo;
    }

    /**
     * The MAC is captured at the first call. A later change to mac made by getMacAddressAboveSDK23
     * is not reflected in this cached map.
     */
    public static Map<String, String> getDeviceInfo(Context context) {

        if (deviceInfo == null) {
            Map<String, String> tmpDeviceInfo = new HashMap<String, String>();

            DisplayMetrics dm = getDisplayMetrics(context);
            // Formats width*height in pixels. A 1080 by 1920 display gives "1080*1920", with the
            // order following the display orientation at the first call.
            String screenSize = new String(dm.widthPixels + "*" + dm.heightPixels);
            tmpDeviceInfo.put(SCREEN_SIZE, screenSize);
            tmpDeviceInfo.put(MAC, getMacAddress(context));
            deviceInfo = tmpDeviceInfo;
        }

        return deviceInfo;
    }

    /**
     * The metrics are read once from the default display, so later rotation or resizing does not
     * update the cached object.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            displayMetrics = dm;
        }

        return displayMetrics;
    }

    /**
     * Gives the default locale's toString, for example "en_US"; the context is not used.
     */
    private static String getLang(Context context) {
        return Locale.getDefault().toString();
    }

    /**
     * Reads the MAC and also stores the SSID as a side effect, which getWifiSSID relies on. The
     * read is repeated while mac is empty.
     */
    public static String getMacAddress(Context context) {
        // 避免重复读取
        if (mac == null || mac.length() < 1) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                String macAddress = wifiInfo.getMacAddress();
                String ssidRaw = wifiInfo.getSSID();
                // 进行必要检查
                if (macAddress != null) {
                    mac = macAddress;
                } else {
                    mac = "";
                }

                if (ssidRaw != null) {
                    wifiSSID = ssidRaw;
                } else {
                    wifiSSID = "";
                }
            } catch (Throwable _t) {
                LogCatUtil.e(LOG_TAG, "getAppInfo exception." + _t.getMessage(), _t);
            }
        }
        return mac;
    }

    /**
     * Scans network interfaces when mac is empty or equals the literal address compared here.
     * Otherwise it returns the stored mac unchanged.
     */
    public static String getMacAddressAboveSDK23() {
        if (StringUtil.emptyOrNull(mac) || mac.equalsIgnoreCase("02:00:00:00:00:00")) {
            // only a wlan0 or eth0 address is kept, anything else yields ""
            String result = "";
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

                // Interfaces are visited in enumeration order, and the first one whose name starts
                // with wlan0 or eth0 wins.
                for (NetworkInterface nif : all) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X on a byte prints its unsigned value, so the bytes {0x0A, -1} become
                        // "0A:FF:" before the trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    if (nif.getName().startsWith("wlan0")) {
                        result = res1.toString();
                        break;
                    } else if (nif.getName().startsWith("eth0")) {
                        result = res1.toString();
                        break;
                    }
                }
            } catch (Exception ex) {
                LogCatUtil.e("getMacAddressAboveSDK23", "getMacAddressAboveSDK23 Exception");
            }
            // Overwrites mac even when the scan found nothing, so an empty result causes a rescan
            // on the next call.
            mac = result;
        }
        return mac;
    }

    /**
     * Maps the NetworkUtil code to a label and then uppercases it. Wi-Fi gives "WIFI", no network
     * gives "NONE", and any unmatched code gives "UNKNOWN".
     */
    public static String getNetType(Context context) {

        String netType = "unknown";
        int nType = NetworkUtil.getNetworkType(context);
        if (nType == Constant.NET_TYPE_WIFI) {
            netType = "wifi";
        } else if (nType == Constant.NET_TYPE_3G) {
            netType = "3G";
        } else if (nType == Constant.NET_TYPE_2G) {
            netType = "2G";
        } else if (nType == Constant.NET_TYPE_4G) {
            netType = "4G";
        } else if (nType == Constant.NET_TYPE_NONE) {
            netType = "none";
        }
        return netType.toUpperCase();
    }

    /**
     * Finds this process by matching its pid in the running-process list. Returns "" when the
     * manager or the list is null or when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
            if (mRunningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : mRunningAppProcessInfoList) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        }

        return "";

    }

    /**
     * Checks the HTTP proxy before the VPN, so "HTTP" is returned even when a VPN is also up. A
     * null context gives "NONE".
     */
    public static String getProxy(Context context) {
        String pName = "NONE";

        if (context != null) {
            if (isWifiProxy(context)) {
                pName = "HTTP";
            } else if (isVpnUsed()) {
                pName = "VPN";
            }
        }

        return pName;
    }

    /**
     * Missing or empty operator names become "" through getUnNullString.
     */
    private static String getRawCarrier(Context context) {
        if ("".equals(rawCarrier)) {
            try {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager != null) {
                    rawCarrier = SystemInfoMetric.getUnNullString(telManager.getNetworkOperatorName());
                }
            } catch (Throwable _t) {
                LogCatUtil.e(LOG_TAG, "getRawCarrier exception." + _t.getMessage(), _t);
            }
        }
        return rawCarrier;
    }

    /*
     * 获取漫游信息
     */
    public static Map<String, String> getRoamingInfo(Context context) {
        // A new map is built on every call and not cached. If a telephony call throws, the keys
        // already added are kept and the rest are missing.
        Map<String, String> roamingInfo = new HashMap<>(8);

        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                roamingInfo.put("MobileCountryCode", SystemInfoMetric.getUnNullString(manager.getNetworkCountryIso()));
                roamingInfo.put("NetworkOperator", SystemInfoMetric.getUnNullString(manager.getNetworkOperator()));
                roamingInfo.put("NetworkOperatorName", SystemInfoMetric.getUnNullString(manager.getNetworkOperatorName()));
                roamingInfo.put("IsRoaming", String.valueOf(manager.isNetworkRoaming()));
                roamingInfo.put("MobileNetworkCode", SystemInfoMetric.getUnNullString(manager.getSimCountryIso()));
                // getTelePhoneIMSI returns "" when the subscriber ID cannot be read because of a
                // SecurityException.
                roamingInfo.put("IMSI", getTelePhoneIMSI(context));
            }
        } catch (Exception e) {
            // do nothing
        }

        return roamingInfo;
    }

    /**
     * The app, build and device maps are merged in that order, and the explicit puts after them
     * replace any value stored under the same key.
     */
    public static Map<String, String> getSystemInfo(Context context) {
        if (systemInfo == null) {
            Map<String, String> tmpSystemInfo = new HashMap<String, String>();
            try {
                tmpSystemInfo.put("os", "Android");
                tmpSystemInfo.put(TIME_ZONE, TimeZone.getDefault().getID());

                tmpSystemInfo.putAll(getAppInfo(context));
                tmpSystemInfo.putAll(getBuilderInfo(context));
                tmpSystemInfo.putAll(getDeviceInfo(context));

                tmpSystemInfo.put(ACCESS, getNetType(context));
                tmpSystemInfo.put(CARRIER, getRawCarrier(context));
                tmpSystemInfo.put(PROXY, "");
                tmpSystemInfo.put(LANG, getLang(context));
                tmpSystemInfo.put(IMEI, getTelePhoneIMEI(context));
                tmpSystemInfo.put("root", String.valueOf(isRoot()));
                tmpSystemInfo.put("emu", String.valueOf(isEmulator(context)));
                tmpSystemInfo.put("pname", getProcessName(context));
            } catch (Throwable _t) {
                LogCatUtil.e(LOG_TAG, "getSystemInfo exception." + _t.getMessage(), _t);
            } finally {
                // Stored in finally, so if any step throws, the partly filled map becomes the
                // permanent cached result. For example, a null app map makes putAll throw, which
                // leaves only "os" and the time zone.
                systemInfo = tmpSystemInfo;
            }
        }
        return systemInfo;
    }

    /**
     * The IMEI is read only while imeiValue holds "". An exception leaves it "" so that a later
     * call retries.
     */
    public static String getTelePhoneIMEI(Context context) {
        if (imeiValue == "") {
            // 通过telephonyManager获取设备的IMEI码，查询电话权限: READ_PHONE_STATE
            try {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imeiValue = (telMgr != null) ? telMgr.getDeviceId() : "";
            } catch (Throwable _t) {
                LogCatUtil.e(LOG_TAG, "getTelePhoneIMEI exception." + _t.getMessage(), _t);
            }
        }
        return imeiValue;
    }

    /**
     * Not cached. Only a SecurityException is absorbed, and the service lookup sits outside the
     * try.
     */
    public static String getTelePhoneIMSI(Context context) {
        String imsi = "";
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telMgr != null) {
                imsi = SystemInfoMetric.getUnNullString(telMgr.getSubscriberId());
            }
        } catch (SecurityException e) {
            // do nothing
        }

        return imsi;
    }

    /**
     * Turns any value that StringUtil.emptyOrNull flags into "". Other values pass through
     * unchanged.
     */
    private static String getUnNullString(String originString) {
        String afterString = originString;
        if (StringUtil.emptyOrNull(afterString)) {
            afterString = "";
        }
        return afterString;
    }

    /**
     * Returns whatever getMacAddress last stored, which is "" until that method has read Wi-Fi
     * info successfully.
     */
    public static String getWifiSSID() {
        return wifiSSID;
    }

    // 是否为CTRIP自定义的remote进程，包括:remote、pushservice和pushsdk.v1
    public static boolean isCtripRomteProcess(Context context, String processName) {
        // The name must equal the package name plus one of five exact suffixes. For package "a.b",
        // "a.b:remote" gives true and "a.b:other" gives false, and an empty name gives false.
        boolean isRemote = false;
        try {
            if (!TextUtils.isEmpty(processName)) {
                String packageName = context.getPackageName();
                if (processName.equals(packageName + ":remote") || processName.equals(packageName + ":pushsdk.v1") || processName.equals(packageName + ":pushservice") || processName.equals(packageName + ":publicproduct")
                        || processName.equals(packageName + ":cdexopt")) {
                    isRemote = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRemote;
    }

    public static boolean isEmulator(Context context) {
        if (isEmulatorDevice == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                // An IMEI other than the literal compared here, or a non-empty IMSI, sends the
                // check on to the Build-field heuristics. Otherwise the device is taken to be an
                // emulator.
                if ((imei != null && !imei.equals("000000000000000")) || !StringUtil.emptyOrNull(SystemInfoMetric.getTelePhoneIMSI(context))) {
                    // Google原生的模拟器检测
                    isEmulatorDevice = (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")) || Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86") ||
                            Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("vbox") || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT) || Build.FINGERPRINT.contains("generic") || "goldfish".equals(Build.HARDWARE);
                } else {
                    isEmulatorDevice = true;
                }
            } catch (Exception e) {
                // Any exception, such as a null TelephonyManager, caches false, so the check never
                // runs again.
                isEmulatorDevice = false;
            }
        }
        return isEmulatorDevice;
    }

    public static boolean isRoot() {
        boolean result = false;
        // Uses the cached verdict so the filesystem is probed at most once, unless an earlier
        // probe threw.
        switch (rootState) {
            case 1:
                result = true;
                break;
            case 0:
                result = false;
                break;
            default:
                // Looks for an "su" file in each of these five directories.
                String[] suPath = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
                try {
                    for (int i = 0; i < suPath.length; i++) {
                        File file = new File(suPath[i] + "su");
                        if (file != null && file.exists()) {
                            rootState = 1;
                            result = true;
                            break;
                        } else {
                            // Each miss sets 0, and the first hit sets 1 and breaks. The final
                            // state is 1 if any directory holds su and 0 otherwise.
                            rootState = 0;
                        }
                    }
                } catch (Exception e) {
                    rootState = 0;
                }
                break;
        }

        return result;
    }

    // Determine whether to use vpn
    private static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The vpn is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean isWifiProxy(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        int port = -1;
        String proxyHost = "";

        try {
            // From API 14 on, the JVM http.proxyHost and http.proxyPort properties are read.
            // Earlier levels use the android.net.Proxy host and port for the context.
            if (sdkVersion >= 14) {
                proxyHost = System.getProperty("http.proxyHost");
                String portInString = System.getProperty("http.proxyPort");
                // An empty port becomes -1. A non-numeric port throws NumberFormatException, which
                // is caught, so port stays -1.
                port = Integer.parseInt((TextUtils.isEmpty(portInString) ? "-1" : portInString));
            } else {
                proxyHost = Proxy.getHost(context);
                port = Proxy.getPort(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Both parts must be set. A host with port "8080" gives true, and a host with no port
        // gives false.
        return (!TextUtils.isEmpty(proxyHost) && (port != -1));
    }
}
