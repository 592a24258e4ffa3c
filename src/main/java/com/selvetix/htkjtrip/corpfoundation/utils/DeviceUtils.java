/*
 * Static helpers that read app package, display, storage, network, location, telephony and screen
 * state from Android system services and Build fields. The context comes either from the caller or
 * from CorpContextHolder. Many getters wrap their lookup in try/catch and return a fixed fallback
 * (empty string, zero, false, null or a default density) instead of throwing, so callers must
 * treat those values as unknown. The SD card size helpers chain bytes to KB to MB by integer
 * division, and getUUID builds its value from getWifiMAC plus the package name.
 * shouldUpdateAppLanguage and updateLan share language state through the Config fields and the
 * app_language and sys_language preference keys, and updateLan switches the locale of the holder
 * context's resources.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods; the lint suppression covers the calls below that need runtime
 * permissions, such as phone state and network state.
 */
@SuppressLint("MissingPermission")
public final class DeviceUtils {
    /**
     * 2G网络
     */
    public final static String NETWORK_TYPE_2G = "2G";
    /**
     * 3G网络
     */
    public final static String NETWORK_TYPE_3G = "3G";
    /**
     * 4G网络
     */
    public final static String NETWORK_TYPE_4G = "4G";
    /**
     * WIFI网络
     */
    public final static String NETWORK_TYPE_WIFI = "WIFI";
    /**
     * Log tag passed by log() to LogUtils.logE, so every logged failure here carries this class
     * name.
     */
    private static final String TAG = DeviceUtils.class.getName();
    /**
     * 当前屏幕的像素密度，默认为mdpi
     */
    private static final int SCREEN_DENSITY_MEDIUM = 160;
    /**
     * UMTS网络类型的一种
     */
    private static final int NETWORK_TYPE_HSPA = 10;
    /**
     * UMTS网络类型的一种
     */
    private static final int NETWORK_TYPE_HSUPA = 9;
    /**
     * UMTS网络类型的一种
     */
    private static final int NETWORK_TYPE_HSDPA = 8;


    /**
     * @return 获取App的名称
     */
    public static String getAppName() {
        // Stays empty when the package lookup or label loading throws; otherwise it holds the
        // application label resolved through PackageManager for the current locale.
        String ret = "";
        try {
            Context context = CorpContextHolder.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = CorpContextHolder.getContext().getPackageManager().
                    getPackageInfo(CorpContextHolder.getContext().getPackageName(), 0);
            ret = info.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 读取渠道相关的信息
     */
    public static String getChannelID() {
        String channelId = "";
        try {
            PackageManager pm = CorpContextHolder.getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(CorpContextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest has no meta-data, the channel id stays empty.
            if (info.metaData != null) {
                // Bundle.getString returns null for a missing key, so a manifest with meta-data
                // but no channel_id entry makes this method return null rather than the empty
                // default.
                channelId = info.metaData.getString("channel_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here; any other runtime exception reaches the
            // caller.
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * 获取当前屏幕的像素密度
     *
     * @return 该值越大，当前像素密度越大
     */
    public static int getDensityDpi(Context context) {
        // Starts at 160 so the mdpi value is what comes back when the reflective read below fails.
        int densityDpi = SCREEN_DENSITY_MEDIUM;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Reads the public densityDpi field through reflection on the passed context's
            // metrics; a missing class or field, or an access error, leaves the default in place.
            Class<?> metricsClass = Class.forName("android.util.DisplayMetrics");
            Field densityDpiField = metricsClass.getField("densityDpi");
            densityDpi = densityDpiField.getInt(metrics);
        } catch (Exception e) {

        }
        return densityDpi;
    }

    /**
     * Builds one pipe-separated descriptor with every Build field lowercased, e.g.
     * osversion:10|MODEL:abc|PRODUCT:abc|BRAND:abc|qemu: followed by the ro.kernel.qemu system
     * property read through SystemPropertiesProxy. Any exception, including a null Build field
     * hitting toLowerCase, yields an empty string.
     */
    public static String getDevString(Context context) {
        String ret = "";
        try {

            final String qemu = SystemPropertiesProxy.get(context, "ro.kernel.qemu");
            ret = "osversion:" + Build.VERSION.RELEASE.toLowerCase() +
                    "|MODEL:" + Build.MODEL.toLowerCase() +
                    "|PRODUCT:" + Build.PRODUCT.toLowerCase() +
                    "|BRAND:" + Build.BRAND.toLowerCase() +
                    "|qemu:" + qemu;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 设备名
     */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取 deviceId
     */
    public static String getDeviceId(Context context) {
        // There is no try/catch, so a missing phone-state permission raises a SecurityException to
        // the caller, and the returned id may itself be null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();
        return device_id;
    }

    /**
     * 获取以像素为单位的屏幕高度
     */
    public static int getDisplayHeight() {
        // Uses the context held by CorpContextHolder; the height follows the current orientation,
        // so it swaps with the width on rotation.
        return getDisplayInfo(CorpContextHolder.getContext()).heightPixels;
    }

    /**
     * 获取屏幕信息
     */
    public static DisplayMetrics getDisplayInfo(Context context) {
        // Metrics always come from the application context's resources, whichever Context is
        // passed in.
        Resources re = context.getApplicationContext().getResources();
        return re.getDisplayMetrics();
    }

    /**
     * 获取以像素为单位的屏幕宽度
     */
    public static int getDisplayWidth() {
        return getDisplayInfo(CorpContextHolder.getContext()).widthPixels;
    }

    public static String getIMSI(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the subscriber id as is; it may be null, and permission errors propagate because
        // there is no try/catch.
        return telManager.getSubscriberId();
    }

    public static int getIntSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取语言如中文 zh_CN
     *
     * @return 一定会有一个值
     */
    public static String getLanguage() {
        // Joins language and country with an underscore, e.g. a zh-CN locale gives zh_CN. A locale
        // without a country yields a trailing underscore, such as en_.
        String ret = "";
        try {
            Locale locale = Locale.getDefault();
            ret = locale.getLanguage() + "_" + locale.getCountry();
        } catch (Exception e) {
            log(e);
        }
        return ret;
    }

    /**
     * 生产厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 读取AndroidPlatform里的Metadata信息
     */
    public static Bundle getMetaDataInApplication(Context context) {
        // Returns null both when the lookup throws and when the manifest declares no meta-data, so
        // callers must null-check.
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (Exception e) {

        }
        return metaData;
    }

    /**
     * 详细品牌名
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前网络类型：2G、3G、4G、WIFI 或网络子类型名 / "" 没有网络
     */
    public static String getNetWorkType() {
        // Only the active network is classified, and there is no try/catch around the system
        // service calls.
        ConnectivityManager cm = ((ConnectivityManager) CorpContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mWiFiNetworkInfo = cm.getActiveNetworkInfo();
        if (mWiFiNetworkInfo == null) {
            // no network
            return "";
        } else {
            if (mWiFiNetworkInfo.isConnected()) {
                // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, skips
                // both branches and ends at the final empty string.
                if (mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_TYPE_WIFI;
                } else if (mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype name is kept for the default branch, which may return it
                    // verbatim.
                    String subTypeName = mWiFiNetworkInfo.getSubtypeName();
                    switch (mWiFiNetworkInfo.getSubtype()) {
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NETWORK_TYPE_3G;
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORK_TYPE_2G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORK_TYPE_4G;
                        default:
                            // Subtypes the switch does not list are matched by name. For example,
                            // a subtype named WCDMA gives 3G, while an unlisted name such as NR is
                            // returned unchanged.
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                return NETWORK_TYPE_3G;
                            } else {
                                return subTypeName;
                            }
                    }
                }
            }
        }
        // Reached when the active network exists but is not connected, or when its type is neither
        // Wi-Fi nor mobile.
        return "";
    }

    /**
     * 包名
     *
     * @return 一定能拿到
     */
    public static String getPackageName() {
        String ret = "";
        try {

            // Empty only if the holder has no usable context and the call throws.
            ret = CorpContextHolder.getContext().getPackageName();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 系统名
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 系统版本标识
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取SDCard的可用空间，单位为Byte
     */
    public static long getSDCardAvailaleSize() {
        // No exception handling; StatFs describes the volume that holds the external storage
        // directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both StatFs values are widened to long before multiplying, so large volumes don't
        // overflow int. For example, 262144 available blocks of 4096 bytes gives 1073741824 bytes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取SDCard的可用空间，单位为KB
     */
    public static long getSDCardAvailaleSizeInKB() {
        long sdCardSize = getSDCardAvailaleSize();
        // Integer division truncates, e.g. 1073741823 bytes gives 1048575 KB.
        return sdCardSize / 1024;
    }

    /**
     * 获取SDCard的可用空间，单位为MB
     */
    public static long getSDCardAvailaleSizeInMB() {
        long sdCardSize = getSDCardAvailaleSizeInKB();
        // Divides the already truncated KB value, so 1048575 KB gives 1023 MB.
        return sdCardSize / 1024;
    }

    /**
     * 获取SDCard的总容量大小，单位为Byte
     */
    public static long getSDCardTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Uses the total block count instead of the available count; the same long arithmetic and
        // truncating KB and MB conversions apply.
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取SDCard的总容量大小，单位为KB
     */
    public static long getSDCardTotalSizeInKB() {
        long sdCardSize = getSDCardTotalSize();
        return sdCardSize / 1024;
    }

    /**
     * 获取SDCard的总容量大小，单位为MB
     */
    public static long getSDCardTotalSizeInMB() {
        long sdCardSize = getSDCardTotalSizeInKB();
        return sdCardSize / 1024;
    }

    /**
     * 当前系统SDK版本号
     */
    public static int getSdkVersion() {
        // Parses the string form of the API level, which holds the same number as SDK_INT; for
        // example, "28" gives 28.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when any reflective step fails. On success, it takes the resource id stored in
        // the status_bar_height field of the internal dimen class and converts that dimension to
        // pixels for the passed context's density.
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field value is turned into the int resource id through its string form.
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    public static String getUUID() {
        // Hashes the wlan0 MAC text from getWifiMAC followed by the package name with
        // ConvertUtils.getMD5. Devices where getWifiMAC returns its fixed default or an empty
        // string therefore hash the same input for a given package.
        return ConvertUtils.getMD5(getWifiMAC(CorpContextHolder.getContext()) + CorpContextHolder.getContext().getPackageName());
    }

    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup throws.
        int v = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            v = pi.versionCode;
        } catch (Exception e) {

        }
        return v;

    }

    /**
     * @return 返回一个版本号, 如 1.0.0.只要app能运行, 这个字符串就一定有取到, 空字符串是异常情况
     */
    public static String getVersionName() {
        // Empty when the lookup throws; PackageInfo.versionName can also be null when the manifest
        // sets no version name.
        String ret = "";
        try {

            PackageInfo info = CorpContextHolder.getContext().getPackageManager().
                    getPackageInfo(CorpContextHolder.getContext().getPackageName(), 0);
            ret = info.versionName;
        } catch (Exception e) {

        }
        return ret;

    }

    public static String getWifiMAC(Context context) {
        // Returned when no interface is named wlan0 (matched case-insensitively) or enumeration
        // throws. A wlan0 interface without a readable hardware address returns an empty string
        // instead.
        String ret = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());// 获取所有的网络接口
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addressBytes = networkInterface.getHardwareAddress();
                    if (addressBytes == null) {
                        return "";
                    }
                    StringBuilder builder = new StringBuilder();
                    // Each byte is printed as two upper-case hex digits and a colon; negative
                    // bytes print unsigned, so bytes 0x0A and -1 give 0A:FF: before the trailing
                    // colon is removed.
                    for (Byte byteObj : addressBytes) {
                        builder.append(String.format("%02X:", byteObj));
                    }
                    // The guard skips deleteCharAt on a zero-length address, where index -1 would
                    // throw.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    String deviceAddress = builder.toString();
                    return deviceAddress;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Treats the int as four octets with the lowest byte first, e.g. 0x0100A8C0 gives 192.168.0.1.
     * The shift binds tighter than the mask in the last term, so its sign extension is masked off.
     */
    private static String intIP2StringIP(int ipInt) {
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "."
                + ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
    }

    /**
     * 检测摄像头是否可用
     */
    public static boolean isCameraEnabled(Context context) {
        boolean result = false;
        Camera mCamera = null;
        try {
            // Any exception from open, such as a camera already in use or a denied permission,
            // means false. The finally block releases a camera that did open, so the check never
            // keeps it locked.
            mCamera = Camera.open();
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return result;
    }

    /**
     * 检测GPS是否可用
     */
    public static boolean isGPSEnabled(Context context) {
        // The result is true when either the GPS or the network location provider is enabled, and
        // false on any exception.
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status only when GPS is off
            result = isGPSEnabled || locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 屏幕是否锁定
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isKeyguardLocked(Context context) {
        // isKeyguardLocked needs API 16 as the TargetApi marks; failures are logged and reported
        // as false.
        boolean status = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            status = keyguardManager.isKeyguardLocked();
        } catch (Exception e) {
            log(e);
        }
        return status;
    }

    public static boolean isLocationEnabled() {
        boolean result = false;
        try {
            // Uses the Application from CorpContextHolder rather than a passed context; exceptions
            // give false.
            LocationManager lm = (LocationManager) CorpContextHolder.getApplication().getSystemService(Context.LOCATION_SERVICE);
            result = lm.isLocationEnabled();
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * 检测2G/3G网络是否可用
     */
    public static boolean isMobileEnabled(Context context) {
        // Checks the mobile network's own state, not the active network, so it can be true while
        // Wi-Fi is active. A null NetworkInfo on a device without a mobile network throws inside
        // the try and yields false.
        boolean result = false;
        try {
            // Get the ConnectivityManager service
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Get network info
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Is there a connection?
            result = (mobile.getState() == NetworkInfo.State.CONNECTED);

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkEnabled(Context context) {
        // True as soon as any network from getAllNetworkInfo reports CONNECTED; the loop stops at
        // the first match, and a null array or service gives false.
        boolean ret = false;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr == null) {
                return false;
            }

            NetworkInfo info[] = connectMgr.getAllNetworkInfo();
            if (null != info) {
                for (NetworkInfo network : info) {
                    if (network.getState() == NetworkInfo.State.CONNECTED) {// 检测网络是否可以用
                        ret = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            log(e);
        }
        return ret;
    }

    /**
     * app是否在前台
     */
    public static boolean isOnForeground(Context context) {
        boolean result = false;
        try {
            android.app.ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only the top task; on newer Android releases getRunningTasks returns only
            // the caller's own tasks, so this reflects the app's own task list. The size check
            // keeps get(0) off an empty list.
            List<android.app.ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            if (rti.size() > 0 && context.getPackageName().equals(rti.get(0).topActivity.getPackageName())) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 检测对应provider是否可用
     */
    public static boolean isProviderEnabled(Context context, String provider) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // A null or unknown provider name that makes isProviderEnabled throw is reported as
            // false.
            result = locationManager.isProviderEnabled(provider);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public static boolean isSDCardMounted() {
        // Only MEDIA_MOUNTED counts, so read-only mounted storage gives false here and in both
        // checks below.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * SD卡是否可读取
     */
    public static boolean isSDCardReadable() {
        boolean ret = false;
        try {
            // The mounted check short-circuits, so canRead is only asked of mounted storage.
            ret = isSDCardMounted()
                    && Environment.getExternalStorageDirectory().canRead();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * SDCard是否可写
     */
    public static boolean isSDCardWritable() {
        boolean ret = false;
        try {
            ret = isSDCardMounted()
                    && Environment.getExternalStorageDirectory().canWrite();
        } catch (Exception e) {

        }
        return ret;
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        boolean result = false;
        try {
            // Looks up the public no-argument isScreenOn by reflection. A missing method, a null
            // powerManager or an invocation failure all yield false.
            Method method = PowerManager.class.getMethod("isScreenOn");
            result = (Boolean) method.invoke(powerManager);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * sim是否可用
     */
    public static boolean isSimEnabled(Context context) {
        boolean result = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            // Only SIM_STATE_READY counts; absent, PIN-locked or unknown states give false.
            result = simState == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 判断是否是WCDMA网络
     */
    public static boolean isWCDMA(Context context) {
        boolean ret = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
            String operator = tm.getNetworkOperator();
            int netType = tm.getNetworkType();
            // Requires operator code 46001, a GSM phone and a current network type of 8, 9 or 10
            // (the HSDPA, HSUPA and HSPA constants above). UMTS or HSPAP, or an empty operator
            // string, give false.
            if (operator.equals("46001") && phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                if (netType == NETWORK_TYPE_HSPA || netType == NETWORK_TYPE_HSDPA
                        || netType == NETWORK_TYPE_HSUPA) {
                    ret = true;
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 检测wifi网络是否可用
     */
    public static boolean isWifiEnabled(Context context) {
        // Like isMobileEnabled, it reads the Wi-Fi network's own state, and a null NetworkInfo
        // throws inside the try and yields false.
        boolean result = false;
        try {
            // Get the ConnectivityManager service
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Get network info
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Is there a connection?
            result = (wifi.getState() == NetworkInfo.State.CONNECTED);
        } catch (Exception e) {

        }
        return result;
    }

    private static void log(Throwable e) {
        // Logs at error level with the throwable's localized message, which may be null, and the
        // throwable itself.
        LogUtils.logE(TAG, e.getLocalizedMessage(), e);
    }

    /**
     * Reconciles a reported language with the saved custom app_language preference; lang may be
     * null and isSystem says whether it came from the system. For example, with app_language saved
     * as chs, calling with EN and false stores en and sets both Config fields to en.
     */
    public static void shouldUpdateAppLanguage(String lang, boolean isSystem) {
        String savedCustomLanguage = SharedPreferenceUtils.getString("app_language", null);
        // With no saved custom language, a user choice becomes the saved preference and both
        // Config fields, while a system value is stored only under sys_language; a null lang
        // changes nothing.
        if (savedCustomLanguage == null) {
            if (lang != null) {
                lang = lang.toLowerCase();
                if (!isSystem) {
                    Config.SYSTEM_LANGUAGE = lang;
                    Config.CURRENT_LANGUAGE = lang;
                    SharedPreferenceUtils.putString("app_language", lang);
                } else {
                    SharedPreferenceUtils.putString("sys_language", lang);
                }
            }
        } else {
            // A system report never overrides a saved custom language: CURRENT_LANGUAGE keeps the
            // saved value.
            if (isSystem) {
                Config.CURRENT_LANGUAGE = savedCustomLanguage;
                // A null system language clears the custom preference and reapplies
                // Config.SYSTEM_LANGUAGE to resources through updateLan.
                if (lang == null) {
                    SharedPreferenceUtils.remove("app_language");
                    lang = Config.SYSTEM_LANGUAGE;
                    updateLan(lang);
                } else {
                    lang = savedCustomLanguage;
                }
                lang.toLowerCase();
            } else {
                // For a user change, a null lang re-saves the stored custom language lowercased,
                // and both Config fields are updated to it.
                if (lang == null) {
                    lang = savedCustomLanguage;
                }
                lang = lang.toLowerCase();
                SharedPreferenceUtils.putString("app_language", lang);
                Config.SYSTEM_LANGUAGE = lang;
                Config.CURRENT_LANGUAGE = lang;

            }
        }
    }

    private static void updateLan(String lan) {
        // Mutates the Configuration of the holder context's resources and pushes it back with
        // updateConfiguration, so resources loaded afterwards use the new locale. Only the exact
        // code chs selects Locale.CHINA; any other value, including zh, selects Locale.ENGLISH.
        Resources resources = CorpContextHolder.getContext().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获取屏幕参数：分辨率，像素等
        if (lan.equals("chs")) {
            config.locale = Locale.CHINA; // 中文简体
        } else {
            config.locale = Locale.ENGLISH;
        }
        resources.updateConfiguration(config, dm);
    }

}
