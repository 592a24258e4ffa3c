/*
 * Stores OkHttp cookies in the Android WebView CookieManager, so web views and network calls share
 * one cookie store. Response cookies are saved under the response URL. Request cookies are read
 * back as the manager's joined string and parsed one pair at a time.
 */
package com.selvetix.htkjtrip.model.http.extension;

import android.webkit.CookieManager;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpCookieHandler implements CookieJar {
    private CookieManager webviewCookieManager;
    public OkHttpCookieHandler() {
        webviewCookieManager = CookieManager.getInstance();
    }
    @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Each cookie's toString is a Set-Cookie style string, so attributes such as path and
            // expiry reach the manager as well.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }
    @Override public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookie = webviewCookieManager.getCookie(urlString);

        // In debug builds, these two endpoints send the cookies stored for the home location
        // instead of those stored for their own URL.
        if(Env.isDebug && (url.toString().equals("http://fat.qa.travel.example/mintlim4j/imbottommenu/buFaqInfo") || url.toString().equals("http://fat.qa.travel.example/mintlim4j/imbottommenu/orderAction"))){
            cookie = webviewCookieManager.getCookie(CorpEngine.homeLocation().toString());
        }

        if(cookie != null && !cookie.isEmpty()){
            // The manager returns pairs joined by semicolons. For example, "a=1; b=2" yields two
            // cookies, each parsed against the request URL.
            String[] cookieStrings = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieStrings.length);
            for (String cookieString : cookieStrings) {
                cookies.add(Cookie.parse(url, cookieString));
            }
            return cookies;
        }
        return Collections.emptyList();
    }
}
