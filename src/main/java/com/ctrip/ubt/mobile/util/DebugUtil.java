/*
 * Debug helpers that act only when the Debug_Mode config value equals 1. The URL and IP getters
 * return their debug config values in that mode and an empty string otherwise. showPageId posts a
 * toast with the page id to the main thread, and one Toast object is reused for every message.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;

public class DebugUtil {
    
    private static final String LOG_TAG = "UBTMobileAgent-DebugUtil";
    /**
     * Created on the first showToast call; later calls only replace its text, so the context and
     * duration from that first call stay in effect.
     */
    private static Toast toast = null;

    /**
     * 高级选项(Debug 模式)
     */
    public static String getHTTPDebugUrl() {        
        return isDebugMode() ? DispatcherContext.getInstance().getConfigString("DISPATCH_URL_DEBUG", "") : "";
    }
    
    /**
     * 高级选项(Debug 模式)
     */
    public static String getTCPDebugIP() {
        
        return isDebugMode() ? DispatcherContext.getInstance().getConfigString("IP_LIST_DEBUG", "") : "";
    }
    
    public static boolean isCtripIpV6Wifi() {
        // The comparison includes the surrounding double quotes, so it matches only when the SSID
        // is reported in quoted form.
        return "\"Ctrip IPv6\"".equals(SystemInfoMetric.getWifiSSID());
    }

    public static boolean isDebugMode() {
        return (DispatcherContext.getInstance().getConfigInt("Debug_Mode", 0) == 1);
    }
    
    public static void showPageId(final String pageId) {
        try {
            // 跳过应用启动时的 $app_launch 页面
            if ("$app_launch".equals(pageId) || !isDebugMode()) {
                return;
            }
            final Context context = DispatcherContext.getInstance().getContext();
            if (context == null) {
                return;
            }

            // 注意：Toast只能在main中执行，否则DEBUG下会出现
            // Can't toast on a thread that has not called Looper.prepare()
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, pageId, Toast.LENGTH_LONG);
                }
            });
         } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
    }
    
    public static void showToast(Context context, String msg,int length){
        try {
            if (toast != null) {
                // When the toast is reused, the length argument is ignored.
                toast.setText(msg);
            } else {
                toast = Toast.makeText(context, msg, length);
            }
            toast.show();
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
    }
}
