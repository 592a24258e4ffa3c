/*
 * Breaks a URL string into scheme, host with port, path and query through java.net.URL, and
 * rebuilds the full URL on demand, caching it until any setter clears the cache.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HomeLocationBean {
    private String urlString;

    private String scheme = "";
    private String host = "";
    private String path = "";
    private String query = "";

    /**
     * Returns null for a null or empty string; any other string yields an instance even if parsing
     * fails, in which case every part keeps its empty default and toString returns null.
     */
    public static HomeLocationBean generateLocation(String url) {
        if (TextUtils.isEmpty(url)) return null;
        return new HomeLocationBean(url);
    }

    private HomeLocationBean(String url) {
        try {
            URL tempUrl = new URL(url);
            int port = tempUrl.getPort();
            host = tempUrl.getHost();
            // getPort gives -1 when the URL names no port, so only an explicit port is appended; a
            // URL with host h and port 8080 gives host h:8080.
            if (port > 0) {
                host = host + ":" + port;
            }
            scheme = tempUrl.getProtocol();
            path = tempUrl.getPath() == null ? "" : tempUrl.getPath();
            query = tempUrl.getQuery() == null ? "" : tempUrl.getQuery();
        } catch (MalformedURLException mue) {
            //ignore
        }
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public String getScheme() {
        return scheme;
    }


    public String getUrl() {
        return scheme + "://" + host + "/";
    }

    public void setHost(String host) {
        this.host = host;
        urlString = null;
    }

    public void setPath(String path) {
        this.path = path;
        urlString = null;
    }

    public void setQuery(String query) {
        this.query = query;
        urlString = null;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        urlString = null;
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(urlString)) return urlString;
        if (!TextUtils.isEmpty(host)) {
            urlString = scheme + "://" + host + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        }
        return urlString;
    }
}
