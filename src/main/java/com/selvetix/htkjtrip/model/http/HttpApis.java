/*
 * Static helpers for the app's HTTP traffic, built on OkGo, OkHttp and a plain HttpsURLConnection.
 * bindPushToken and convertGoogleToAMap send one-off requests through OkGo. createCustomHttpClient
 * builds OkHttp clients whose interceptor replaces each request's headers with the set made by
 * createHeaders and logs the URL. The retrying variant adds a second interceptor that re-sends
 * failed responses. uploadExceptionLog posts a form-encoded map synchronously on the calling
 * thread and returns the response text.
 */
package com.selvetix.htkjtrip.model.http;

import android.os.Build;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.http.extension.OkHttpCookieHandler;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.selvetix.htkjtrip.util.EncryptUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpApis {

    public static final int FILTER_CHECK_VERSION = 0;
    public static final int FILTER_UPDATE_SITES = 1;

    /**
     * 标识设备信息
     */
    public static void bindPushToken(String currentToken) {
        // Falls back to the global device number when no push token has been stored, so the server
        // still gets an identifier.
        String pushToken = CorpConfig.PUSH_TOKEN;
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = CorpConfig.GLOBAL_DEVICE_NO;
        }
        // Sent as form parameters to an absolute URL resolved by HttpUtils; both callbacks only
        // log the response body.
        OkGo.<String>post(HttpUtils.apiToAbsLocation("/Account/BindDevice"))
                .params("push_token", pushToken)
                .params("identifier", CorpConfig.appContext.getPackageName())
                .params("platform", "android")
                .params("token", currentToken)
                .params("language", Config.SYSTEM_LANGUAGE.toUpperCase())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        CorpLog.d("ContentValues", response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CorpLog.d("ContentValues", response.body());
                    }
                });
    }

    /**
     * google转高德坐标系
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static void convertGoogleToAMap(double latitude,double longitude,StringCallback callback){
        String patternURL = CorpConfig.googleConvertURL;
        // The pattern is filled with longitude first and then latitude, so a pattern with two %s
        // slots gets, for example, 116.4 then 39.9 for latitude 39.9 and longitude 116.4.
        String similarURL = String.format(patternURL,longitude,latitude);
        OkGo.<String>get(similarURL).execute(callback);
    }

    /**
     * The timeout is in milliseconds and applies to connect, read and write alike. The cookie jar
     * is OkHttpCookieHandler on API 21 and above, and a SharedPreferences-backed store below that.
     */
    public static OkHttpClient createCustomHttpClient(long timeout) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(Build.VERSION.SDK_INT >= 21 ? new OkHttpCookieHandler() : new CookieJarImpl(new SPCookieStore(CorpConfig.appContext)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {


                        // Request.Builder.headers replaces every header the request already had
                        // with the set from createHeaders.
                        Request request = chain.request().newBuilder().headers(createHeaders(chain.request().url().toString())).build();
                        // Records each outgoing URL in the LEOMA log at NETWORK status before the
                        // request proceeds.
                        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                        return chain.proceed(request);
                    }
                })
                .build();
        return client;
    }

    /**
     * Same client as the single-argument version, plus a retry interceptor that runs after the
     * header interceptor, so every retry carries the rebuilt headers.
     */
    public static OkHttpClient createCustomHttpClient(long timeout, final int retryCount) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(Build.VERSION.SDK_INT >= 21 ? new OkHttpCookieHandler() : new CookieJarImpl(new SPCookieStore(CorpConfig.appContext)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {


                        Request request = chain.request().newBuilder().headers(createHeaders(chain.request().url().toString())).build();
                        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        okhttp3.Response response = chain.proceed(request);
                        int tryCount = 0;
                        // Any non-2xx response is retried, up to retryCount extra times; with
                        // retryCount 2 there are at most 3 attempts, and the last response is
                        // returned even if it failed. An exception from proceed is not retried and
                        // propagates.
                        while (!response.isSuccessful() && tryCount < retryCount) {

                            tryCount++;
                            // retry the request
                            response.close();
                            response = chain.proceed(request);
                        }
                        return response;
                    }
                })
                .build();
        return client;
    }

    /**
     * Builds the header set that the client interceptors put on every request, from device,
     * version, user-agent and token data.
     */
    public static Headers createHeaders(String service) {
        Headers.Builder builder = new Headers.Builder();
        try {
            // The value is the encoded device number joined by "+" to the current time in
            // milliseconds, so it changes with each request. If encoding throws, only this header
            // is left out and the rest are still added.
            builder.add("ctripecName", EncryptUtils.encode(CorpConfig.GLOBAL_DEVICE_NO + "+" + System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("devicInfoStr", DeviceUtils.getDevString(CorpConfig.appContext));
        builder.add("versionCode", "" + DeviceUtils.getVersionCode(CorpConfig.appContext));
        builder.add("versionName", DeviceUtils.getVersionName());
        builder.add("User-Agent", AppUtils.getCommonUA());
        builder.add("token", CookieUtils.getTokenValue());

        getReferer();

        builder.add("Referer", "https://app-uat.example/travel/");
        return builder.build();
    }

    /**
     * Returns the URL of the current web view, or null when there is none.
     */
    private static String getReferer() {
        String url = null;
        WebViewComponent webViewComponent = CorpEngine.getInstance().currentWebView();
        if (webViewComponent != null) {
            url = webViewComponent.getUrl();
        }
        return url;
    }


    /**
     * Builds query parameters that identify the device, app version, screen size and language,
     * plus a filterSites code.
     */
    private static HttpParams createCVHeader(int filterSitesType) {
        HttpParams params = new HttpParams();
        params.put("deviceType", "Android");
        params.put("versionName", DeviceUtils.getVersionName());
        params.put("deviceNumber", AppUtils.getDeviceNO(CorpConfig.appContext));
        params.put("appIdentifier", DeviceUtils.getPackageName());
        params.put("width", DeviceUtils.getDisplayWidth() + "");
        params.put("height", DeviceUtils.getDisplayHeight() + "");
        // Uses CURRENT_LANGUAGE, while bindPushToken sends SYSTEM_LANGUAGE.
        params.put("language", Config.CURRENT_LANGUAGE.toUpperCase());
        // A random value, so that no two parameter sets are identical.
        params.put("n", Math.random() + "");
        params.put("filterSites", filterSitesType);
        return params;
    }

    public static String replaceProtocolToHttps(String originUrl) {
        if (!TextUtils.isEmpty(originUrl)) {
            if (originUrl.startsWith("http://")) {
                return originUrl.replaceFirst("http", "https");
            }
            return originUrl;
        }
        return originUrl;
    }


    //Android上传异常日志接口
    public static String uploadExceptionLog(Map<String, Object> params) {
        // Builds a body like k1=v1&k2=v2, in which only the values are URL-encoded as UTF-8, and
        // posts it synchronously. Returns the response text, or null if an IOException occurs.
        HttpsURLConnection connection = null;
        InputStream inStream = null;
        String message = null;
        try {
            //接参字符串
            StringBuffer buffer = new StringBuffer();
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            //循环拼接
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                buffer.append(entry.getKey().toString());
                buffer.append("=");
                // A null value makes toString throw a NullPointerException, which the IOException
                // handler below does not catch.
                buffer.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                buffer.append("&");
            }
            int length = buffer.length();
            // Drops the trailing "&"; an empty map gives an empty body.
            if (length > 0) {
                buffer = buffer.deleteCharAt(length - 1);
            }
            String path = HttpUtils.apiToAbsLocation("basicData/appPrintLog");
            URL url = new URL(path);
            // The cast requires the resolved path to use https.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            // The body is encoded with the platform default charset.
            byte[] sendBaby = buffer.toString().getBytes();
            connection.getOutputStream().write(sendBaby, 0, sendBaby.length);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();
            // For an error HTTP status, getInputStream throws IOException, so the method returns
            // null.
            inStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            String line = reader.readLine();
            StringBuffer sbuf = new StringBuffer();
            // A separator is appended after every line, including the last, so non-empty results
            // end with it.
            String lineSeparator = System.getProperty("line.separator");
            while (line != null) {
                sbuf.append(line);
                sbuf.append(lineSeparator);
                line = reader.readLine();
            }
            message = sbuf.toString();
            reader.close();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return message;
    }

}
