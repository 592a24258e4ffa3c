/*
 * Static helpers that read app and process facts from the Android package and activity managers:
 * the market channel, the version name, the debuggable flag, foreground state and the current
 * process name. Most methods get their Context from CorpContextHolder, and the process checks all
 * build on getProcessName. Many failures are caught and turned into an empty string, null or false
 * instead of being thrown.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.util.List;

/**
 * 应用程序信息 工具类
 */
public class AppInfoUtil {
   
	private static final String VERSIONNAMEADDEDFORSAMSUNG = "ctch1";

	/**
	 * 市场渠道号唯一标识应用程序来自那个市场 格式[ApplicationID.渠道号]
	 * <application>节点中增加 <meta-data android:name="CHANNEL_KEY"
	 * android:value="渠道号"/>
	 */
	public static String getMarketChannel() {
		// Starts as the empty string so a failed lookup returns "" and skips the package-name
		// prefix below.
		String markKey = "";
		try {
			ApplicationInfo info = CorpContextHolder.getContext().getPackageManager().getApplicationInfo(
					CorpContextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				markKey = info.metaData.getString("CHANNEL_KEY");
				if (markKey == null) {
					// A numeric manifest value is stored as an int, and Bundle.getString returns
					// null for it; for example, a value of 123 is read here as "123".
					markKey = String.valueOf(info.metaData.getInt("CHANNEL_KEY"));
				}
			}
		} catch (Exception e) {
			;
		}
		if (!TextUtils.isEmpty(markKey)) {
			// Example: package com.example.App with channel Huawei gives "com.example.app.huawei"
			// after lowercasing.
			markKey = (CorpContextHolder.getApplication().getPackageName() + "." + markKey);
			markKey = markKey.toLowerCase();
		}	
		return markKey;
	}

	 /**
     * 获取当前进程的名称
     */
    public static String getProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes; it
        // returns "" rather than null when there is no match, so callers can call equals on the
        // result.
        int processId = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                    if (appProcess.pid == processId) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取当前处于前台显示的 Activity 的组件名
     */
     public static String getTopActivity(Activity cxt) {

        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks only for the most recent task; toString gives the ComponentName text with both
        // package and class.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            return runningTaskInfo.get(0).topActivity.toString();
        } else {
            return null;
        }

    }

    /**
     * 获取顶层Activity的关键名字
     */
    public static String getTopActivityName(Context context) {      
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
                .getRunningTasks(1);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            // getShortClassName drops the package prefix when the class is in the same package,
            // for example ".MainActivity".
            return runningTaskInfo.get(0).topActivity
                    .getShortClassName();
        } else {
            return null;
        }

    }

    /**
     * 获取应用程序版本名称
     */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pkgInfo.versionName;
			// Strips the suffix held in VERSIONNAMEADDEDFORSAMSUNG from the reported name; if the
			// lookup fails or versionName is null, the exception is printed and null is returned.
			if (versionName.endsWith(VERSIONNAMEADDEDFORSAMSUNG)) {
				versionName = versionName.replace(VERSIONNAMEADDEDFORSAMSUNG, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
    
    
    /**
     * 判断是否是测试版应用
     */
     public static boolean isApkDebugable() {
        try {
            ApplicationInfo info = CorpContextHolder.getContext().getApplicationInfo();
            // Reads the debuggable bit from the manifest application flags; any exception falls
            // through to false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * 获取当前应用程序是否在前台运行
     *
     * @return true为运行在前台
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) CorpContextHolder.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Compares against a fixed process name string rather than this app's package name,
            // and only counts a process whose importance is foreground.
            if (appProcess.processName.equals("ctrip.android.view")
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        String packName = context.getPackageName();
        // The main process has the same name as the package; an unmatched pid gives "", so the
        // result is false.
        return processName.equals(packName);
    }
    
    /** 
     * 判断是否公有产品进程 
     */  
    public static boolean isPublicProductProcess(Context context){  
        boolean is = false;  
        try{  
            String process = getProcessName(context);  
            is = process.equals(context.getPackageName() + ":publicproduct");   
        }catch(Exception e){}  
        return is;  
    }

    /** 
     * 判断是否是PushService进程 
     */  
    public static boolean isPushServiceProcess(Context context){  
        boolean is = false;  
        try{  
            String process = getProcessName(context);  
            is = process.equals(context.getPackageName() + ":pushservice");  
        }catch(Exception e){}  
        return is;  
    }
    
    /** 
     * 判断是否是Remote进程 
     */  
    public static boolean isRomteProcess(Context context) {  
        boolean is = false;  
        try{  
            String process = getProcessName(context);  
            is = process.equals(context.getPackageName() + ":remote")  
                    || process.equals(context.getPackageName() + ":pushsdk.v1")  
                    || process.equals(context.getPackageName() + ":pushservice")  
                    || process.equals(context.getPackageName() + ":publicproduct")  
                    || process.equals(context.getPackageName() + ":cdexopt");  
        }catch(Exception e){}  
        return is;  
    }
	
}
