/*
 * One shared, mutable configuration object that the host fills by assigning its public fields and
 * that callers reach through getHttpConfig. Each hook is an interface the host implements, and any
 * hook left unassigned stays null.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The host's settings for the http library: headers, base URL, interceptor, encryption, logging. */
public class HttpConfig {

    /**
     * Created eagerly when the class loads, so getHttpConfig never returns null.
     */
    private static final HttpConfig httpConfig = new HttpConfig();

    public HttpHeaderFactory httpHeaderFactory;
    public HttpRequestInterceptor httpRequestInterceptor;
    public BaseUrlFactory baseUrlFactory;
    public ILoggerFactory iLoggerFactory;
    public IHttpEncrypt iHttpEncrypt;
    /**
     * A plain field with no synchronisation; canShowLog reads it directly.
     */
    public boolean showLog;

    public static HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public boolean canShowLog() {
        return showLog;
    }

    public HttpRequestInterceptor getHttpRequestInterceptor() {
        return httpRequestInterceptor;
    }

    public interface HttpHeaderFactory {
        /**
         * Builds the JSON head block from user data supplied by the caller.
         */
        JSONObject getFastJsonHead(Map<String, Object> userData);

        Map<String, String> getHttpHeaders();

        String getUserAgent();
    }

    /** Lets the host send SOA requests its own way (e.g. over TCP) instead of HTTP. */
    public interface HttpRequestInterceptor {
        /**
         * Decides, from the URL and the serialised params, whether interceptSOARequest takes the
         * call instead of HTTP.
         */
        boolean needInterceptSOARequest(String url, String params);

        String interceptSOARequest(String url, String method, JSONObject head, String params, String sequenceId,
                                   int timeout, String from, CtripHTTPCallbackV2 callback);

        void cancelRequest(String id);

        boolean autoSetCookie();

        void antiBot(String responseCode);
    }

    public interface BaseUrlFactory {
        String getBaseUrl(String path, boolean isHttps);
    }

    public interface ILoggerFactory {
        boolean isAppOnForeground();
    }
}
