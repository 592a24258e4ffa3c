/*
 * Holds process-wide static values that many parts of the travel portal read and write: the
 * application context, device and push ids, cache and site-package paths, navigation flags, the
 * guide countdown and service addresses. Nothing here synchronizes or stores the mutable fields;
 * they last only while the process runs and start at the defaults shown. The portal, home and API
 * addresses live in SharedPreferences instead and are read through setting().
 */
package com.selvetix.htkjtrip.config;

import android.content.Context;

/** Process-wide settings and values of the travel portal program, filled in at start. */
public class CorpConfig {
    /**
     * Must be set before setting() is called, which dereferences it.
     */
    public static Context appContext;

    /** Device numbers from AppUtils, set by MainApplication. */
    public static String GLOBAL_DEVICE_NO;
    public static String GLOBAL_DEVICE_NO_TYPE;
    /** Push device id, set once push registration succeeds. */
    public static String PUSH_TOKEN;

    /** filesDir/CTCache, set by MainApplication. */
    public static String CACHE_FOLDER;
    /** Where downloaded site packages live, set by CorpEngine. */
    public static String WEBRESOURCE_FILE_PATH;
    /** Site packages as a JSON object keyed by site path, each value a CorpSite. */
    public static String CORPSITES = "{}";

    /** Id of the running app update download, 0 when none. */
    public static long downloadID;

    /** Navigation: whether page changes animate, a fixed delay (ms, 0 = the page's), a move in progress. */
    public static boolean Animated = true;
    public static long sleepTime;
    public static boolean Navigating;

    /** Guide page countdown, in ms (GuideView turns it into seconds). */
    public static int GUIDE_TIMEOUT = 3000;

    /** First user agent seen, and whether the corporate user agent is used. */
    public static String webViewVersion;
    public static boolean isCorp = true;

    /** City search endpoint; empty turns search off. */
    public static String SEARCH_CITY_URL;
    /** Coordinate conversion, formatted with longitude then latitude. */
    public static String googleConvertURL = "https://restapi.amap.com/v3/assistant/coordinate/convert?locations=%s,%s&coordsys=gps";

    /** Version of the remittance signature scheme. */
    public static String eVersion = "1";

    /** The portal's addresses are settings, SharedPreferences "corp_settings": the first page, the home site, the API. */
    public static final String PREFS_SETTINGS = "corp_settings";
    public static final String KEY_PORTAL_URL = "portal_url";
    public static final String KEY_HOME_LOCATION = "home_location";
    public static final String KEY_API_URL = "api_url";
    /** Whether the map (AMap 2D) loads its tiles and checks its key over the network, "true" by default; "false": offline. */
    public static final String KEY_MAP_NETWORK = "map_network";

    /**
     * Returns byDefault when the key was never stored; keys are the KEY_ constants.
     */
    public static String setting(String key, String byDefault) {
        return appContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getString(key, byDefault);
    }
}
