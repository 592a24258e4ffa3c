/*
 * Global mutable static settings shared across the app. The language, log-session, screen-size and
 * web-view-size fields start as null or 0 until other code assigns them.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

public class Config
{
   //业务跳转配置，一个是否异步，另一个是否有动画
    public static int Async = 1;
    public static int Sync = 1;
    public static boolean Animated = true;

    //1表示IOS 2表示Android
    public static int Platform = 2;

    //预留给推送的频道
    public static String PUSH_CHANNEL = "ctrip";

   public static final String BASE_URL =
	   "https://api.example/corpApi/basic/";


    public static String SYSTEM_LANGUAGE;
    public static String CURRENT_LANGUAGE;
    public static String LOG_SESSION;

    public static int ScreenWidth;
    public static int ScreenHeight;

    public static int webViewWidth;
    public static int webViewHeight;
}
