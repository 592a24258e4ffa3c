/*
 * Reads and writes WebView cookies through the shared CookieManager and copies the home-location
 * cookie string to several URLs. The static block enables cookies, including file-scheme ones, and
 * creates the CookieSyncManager. Every write then persists with flush on API 21 and above or sync
 * below it. The public sync, shift and remove methods build a list of target URLs and pass the
 * cookie string to the private syncCookies. That method sets every pair on every URL and, below
 * Lollipop, also saves the pairs into OkGo's cookie store for the home host.
 */
package com.selvetix.htkjtrip.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {

    private static final String TAG = CookieUtils.class.getSimpleName();
    private static CookieManager cookieManager = CookieManager.getInstance();
    private static CookieSyncManager cookieSyncManager;

    static {
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true); // 允许使用本地cookie
        cookieSyncManager = CookieSyncManager.createInstance(CorpConfig.appContext);
    }

    public static String getCookiesByUrl(String url) {
        return cookieManager.getCookie(url);
    }

    /**
     * Reads a fixed travel URL rather than CorpEngine.homeLocation(), and gets null from
     * CookieManager when no cookie is set.
     */
    public static String getHomeLocationCookie() {
        String value = cookieManager.getCookie("https://trip.example/travel/");
        CorpLog.e("getHomeLocationCookie", "HomeLocation is https://trip.example/travel/" + (null == value ? " cookie is null" : value));
        return value;
    }

    /**
     * Splits the cookie header on ';' and each pair on '=', returning the value of the first pair
     * named "token" that is non-empty, so "a=1; token=abc" gives "abc". Values are cut at a second
     * '=', so "token=x=y" gives "x". Returns "" when there is no cookie or no token.
     */
    public static String getTokenValue() {
        String value = getCookiesByUrl("https://trip.example/travel/");
        if (!TextUtils.isEmpty(value)) {
            String[] pairs = value.split(";");
            for (String pair : pairs) {
                String[] toParts = pair.split("=");
                if (IOUtils.isArrayEmpty(toParts) || toParts.length < 2) {
                    continue;
                }
                if (toParts[0].trim().equals("token")) {
                    if (toParts[1].length() > 0) {
                        return toParts[1];
                    }
                }
            }
            CorpLog.i(TAG, "isLogin: not login");
            return "";
        } else {
            return "";
        }
    }

    /**
     * Clears every WebView cookie and persists it; callers that copy cookies afterwards must read
     * them before calling this.
     */
    public static void removeAllCookie() {
        cookieManager.removeAllCookie();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }

    public static void removeCookie(String homecookieKey, String homlocationCookie) {
        String oldHomeLocationCookie = getHomeLocationCookie();
        if (!TextUtils.isEmpty(oldHomeLocationCookie)) {
            String segment = "";
            for (String item : oldHomeLocationCookie.split(";")) {
                if (item.contains(homecookieKey)) {
                    segment = item;
                }
            }
            if (!TextUtils.isEmpty(segment)) {
                oldHomeLocationCookie = oldHomeLocationCookie.replace(segment, homecookieKey + "=" + homlocationCookie);
            }

            CorpLog.d("removeCookie", "new cookie is " + oldHomeLocationCookie);

            //清楚okhttp中缓存的homecookie
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop, removes the first cookie named homecookieKey from the list
                // OkGo's store returns, before syncCookies saves the new value.
                List<Cookie> cookies = OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie();
                if (!IOUtils.isListEmpty(cookies)) {
                    Cookie homecookie = null;
                    for (Cookie cookie : cookies) {
                        if (cookie.name().trim().equals(homecookieKey)) {
                            homecookie = cookie;
                            break;
                        }
                    }
                    cookies.remove(homecookie);
                }
            }

            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(CorpEngine.homeLocation().getUrl());
            pathList.add("file://");
            syncCookies(oldHomeLocationCookie, pathList);
        }
    }

    public static void setCookieToFullSite(String name, String value) {
        HomeLocationBean homeLocationBean = CorpEngine.homeLocation();
        CorpLog.d(TAG, "homeloaction url is " + homeLocationBean.toString() + " cookie is: " + name + "=" + value);
        String scheme = homeLocationBean.getScheme();
        String host = new StringBuilder(homeLocationBean.getHost()).toString();
        String[] parts = host.split("\\.");
        // Drops the first host label to get a domain-wide host, e.g. "m.trip.example" becomes
        // ".trip.example".
        StringBuilder fullHost = new StringBuilder(".");
        for (int i = 1; i < parts.length; i++) {
            fullHost.append(parts[i]);
            if (i + 1 != parts.length) {
                fullHost.append(".");
            }
        }
        CorpLog.d(TAG, "setCookieToFullSite new host is " + fullHost);

        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(fullHost.toString())) {
            CorpLog.e(TAG, "setCookieToFullSite homelocation host or scheme is empty");
            return;
        } else {
            cookieManager.setCookie(scheme + "://" + fullHost + "/", name + "=" + value);
            cookieManager.setCookie("file://", name + "=" + value);
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                cookieSyncManager.sync();
            }
            CorpLog.d(TAG, "setCookieToFullSite success");
        }
    }

    /**
     * Unlike setCookieToFullSite, this writes to the exact home-location URL. Both log and return
     * without writing when scheme or host is empty.
     */
    public static void setHomeLocationCookie(String name, String value) {
        HomeLocationBean homeLocationBean = CorpEngine.homeLocation();
        CorpLog.e(TAG, "homeloaction url is " + homeLocationBean.toString() + " cookie is: " + name + "=" + value);
        String scheme = homeLocationBean.getScheme();
        String host = homeLocationBean.getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            CorpLog.e(TAG, "homelocation host or scheme is empty");
            return;
        } else {
            cookieManager.setCookie(homeLocationBean.getUrl(), name + "=" + value);
            cookieManager.setCookie("file://", name + "=" + value);
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                cookieSyncManager.sync();
            }
            CorpLog.e(TAG, "setHomeLocationCookie success");
        }
    }

    public static void shiftCookies(String cookie) {  //交换cookie值
        CorpLog.e(TAG, "shiftCookies");
        List<String> locations = CorpEngine.getLocations();
        // 添加file域文件的cookie
        ArrayList<String> pathList = new ArrayList<>();
        for (String item : locations) {
            HomeLocationBean bean = HomeLocationBean.generateLocation(item);
            pathList.add(bean.getUrl());
        }
        pathList.add("file://");
        if (!TextUtils.isEmpty(cookie)) {
            removeAllCookie();
            syncCookies(cookie, pathList);
        }
    }

    public static void syncCookies() {//同步cookie
        // 使用file 域
        CorpLog.e(TAG, "syncCookie");
        List<String> locations = CorpEngine.getLocations();
        // 添加file域文件的cookie
        ArrayList<String> pathList = new ArrayList<>();
        for (String item : locations) {
            HomeLocationBean bean = HomeLocationBean.generateLocation(item);
            pathList.add(bean.getUrl());
        }
        pathList.add("file://");
        pathList.add(CorpEngine.homeLocation().getUrl());
        // The home cookie must be read before removeAllCookie runs, since clearing first would
        // leave nothing to copy; when it is empty nothing is cleared.
        String oldHomeLocationCookie = getHomeLocationCookie();
        if (!TextUtils.isEmpty(oldHomeLocationCookie)) {
            removeAllCookie();
            syncCookies(oldHomeLocationCookie, pathList);
        }
    }

    /**
     * Each pair is set separately on each URL, keeping the leading space that splitting "a=1; b=2"
     * leaves. The OkGo copy covers only pairs containing '=' and stores just the text between the
     * first and second '='.
     */
    private static void syncCookies(String oldHomeLocationCookie, ArrayList<String> pathList) {
        String[] pairs = oldHomeLocationCookie.split(";");
        for (String url : pathList) {
            for (String pair : pairs) {
                cookieManager.setCookie(url, pair);
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
        //向okhttp中添加homecookie
        HomeLocationBean homeLocationBean = CorpEngine.homeLocation();
        String githomecookiehost = homeLocationBean.getHost();
        if (!TextUtils.isEmpty(githomecookiehost)) {
            for (String pair : pairs) {
                String[] toParts = pair.split("=");
                if (toParts.length >= 2) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        HttpUrl httpUrl = HttpUrl.parse(homeLocationBean.getUrl());
                        //钩子cookie
                        Cookie hook = new Cookie.Builder().name(toParts[0].trim()).value(toParts[1]).domain(githomecookiehost).path("/").build();
                        OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, hook);
                    }
                }
            }

            cookieManager.setCookie(CorpEngine.homeLocation().getUrl(), oldHomeLocationCookie);
            cookieManager.setCookie("file://", oldHomeLocationCookie);
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                cookieSyncManager.sync();
            }
        }
    }
}
