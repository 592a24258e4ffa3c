// Stand-in for OkGo's CookieStore (OkGo is not served): where okhttp3 cookies are kept.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    void saveCookie(HttpUrl url, Cookie cookie);

    List<Cookie> getCookie(HttpUrl url);

    List<Cookie> getAllCookie();
}
