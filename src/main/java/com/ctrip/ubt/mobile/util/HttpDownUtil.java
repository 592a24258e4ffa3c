/*
 * Makes one blocking GET with connect and read limits; the whole body is read into memory and
 * decoded as text.
 */
package com.ctrip.ubt.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a configuration document.
 */
public class HttpDownUtil {
    private static final String LOG_TAG = "UBTMobileAgent-HttpDownUtil";
    /**
     * Applied separately to connecting and to each read, so a slow body can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Returns the response body as UTF-8 text, or null when the request fails or the status is
     * not 200.
     */
    public static String downloadConfig(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            // Any other status, including other 2xx codes such as 204, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogCatUtil.w(LOG_TAG, "download config from " + url + " returned " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "download config from " + url + " failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                // The finally block runs on the early null return too, so every path disconnects.
                conn.disconnect();
            }
        }
        return null;
    }
}
