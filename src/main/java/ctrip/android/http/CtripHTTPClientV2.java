/*
 * Wraps a single OkHttp client to send asynchronous GET, JSON, form and raw-byte POSTs, plus
 * blocking JSON POSTs, and returns a string tag that cancelRequest uses to cancel queued or
 * running calls. Each asynchronous call goes through wrapCallbackWithTimeout, which stores a
 * RequestSaveBean keyed by the Request in a shared map. The client's interceptor reads that entry
 * when the call starts and posts a delayed message to a handler on the shared thread; if it fires
 * first, the call fails with the shared timeout exception and is cancelled. Results are logged as
 * metrics, reported to the optional static observer, and handed to the caller's callback on a
 * background thread.
 */
package ctrip.android.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripHTTPClientV2 {

    /**
     * Header that marks a body as compressed then encrypted; a value of "1" is sent on encrypted
     * requests and checked on responses before decrypting.
     */
    private static final String SOAEncryptHeaderFieldKey = "X-Encrypt-Version";
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_429 = 429;
    /**
     * Bounds in milliseconds for the per-request timeout; formatTimeout falls back to the default
     * when a value lies outside the min to max range.
     */
    private static final int kDefaultTimeout = 30000;
    private static final int kMinTimeout = 5000;
    private static final int kMaxTimeout = 120000;

    /**
     * One shared instance, so the failure handler can tell a handler-driven timeout from other
     * errors with equals, which for IOException compares identity.
     */
    private static final IOException timeoutException = new IOException("网络请求超时,超过设定timeout(-110)");

    private static final MediaType MediaType_JSON = MediaType.parse("application/json;charset=utf-8");

    /*单例化*/
    private static CtripHTTPClientV2 instance;
    //超时机制使用
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");


    /**
     * Static and shared by every request; it may be null, and each call into it is wrapped in a
     * try so an observer error cannot break the callback flow.
     */
    private static CtripHTTPClientV2.HttpResponseObserver httpResponseObserver;

    /**
     * Socket timeouts are all set to the maximum, so for asynchronous calls the shorter limit from
     * formatTimeout, enforced by OkHandler, is the one that normally ends a slow request.
     */
    private CtripHTTPClientV2() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间
        builder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        // Keeps at most 5 idle connections, each for up to 60 seconds.
        builder.connectionPool(new ConnectionPool(5, 60000, TimeUnit.MILLISECONDS));

        // The timeout clock starts here, when the dispatcher actually runs the call, rather than
        // at enqueue time, so time spent waiting in the dispatcher queue does not count toward the
        // limit.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //超时机制，当有网络请求时，先发一个超时消息到消息队列中
                RequestSaveBean saveBean;
                // The map is shared with the callbacks on other threads, so every access locks the
                // class object; requests without an entry, such as those from syncPostWithTimeout,
                // get no handler timeout.
                synchronized (CtripHTTPClientV2.class) {
                    saveBean = requestsHashMap.get(chain.request());
                }
                if (saveBean != null) {
                    saveBean.startTime = System.currentTimeMillis();
                    // Records the real start for latency metrics and schedules the timeout
                    // message, whose obj is the wrapping callback, after saveBean.time
                    // milliseconds.
                    saveBean.mOkHandler.sendMessageDelayed(saveBean.message, saveBean.time);
                }

                // IOExceptions pass through unchanged; any other exception is rewrapped as an
                // IOException so it reaches the callback's onFailure rather than escaping the
                // dispatcher thread.
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Other Exception:" + e.getMessage());
                }
            }
        });

        // Only when logging is enabled, TLS uses mTrustManager in place of the default trust
        // setup; if building the context throws, the builder keeps its default socket factory.
        if (HttpConfig.getHttpConfig().canShowLog()) {
            LogUtil.e("canShowLog https ignore open");
            try {
                javax.net.ssl.SSLContext sc = javax.net.ssl.SSLContext
                        .getInstance("TLS");
                sc.init(null,
                        new javax.net.ssl.TrustManager[]{mTrustManager}, null);
                builder.sslSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
            }
        }

        // Built after the interceptor and socket factory are set, since the built client does not
        // see later builder changes.
        okClient = builder.build();

        //超时机制使用
        Thread.State state = sharedThread.getState();
        // Starts the shared timeout thread once; a second construction finds it already started
        // and skips this, and the catch covers a start that races with another.
        if (state == Thread.State.NEW) {
            try {
                sharedThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns the first X509TrustManager of the platform's default factory, initialised with the
     * system key store, or throws if there is none.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    /**
     * Validates a server chain by first checking the leaf certificate's validity dates and then
     * delegating to the platform manager, which is created lazily on first use and cached; any
     * failure is logged and turned into a CertificateException.
     */
    X509TrustManager mTrustManager = new X509TrustManager() {
        private X509TrustManager platformManager;

        @Override
        public void checkClientTrusted(
                java.security.cert.X509Certificate[] arg0, String arg1)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(
                java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            try {
                chain[0].checkValidity();
                if (platformManager == null) {
                    platformManager = platformTrustManager();
                }
                platformManager.checkServerTrusted(chain, authType);
            } catch (Exception e) {
                LogUtil.e("checkServerTrusted", "-------Certificate not valid or trusted----=" + e.getMessage());
                throw new CertificateException(
                        "Certificate not valid or trusted.");
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[0];
        }

    };

    /**
     * Lazily creates the instance on first use; the constructor also starts the shared timeout
     * thread.
     */
    public static CtripHTTPClientV2 getInstance() {
        if (instance == null) {
            instance = new CtripHTTPClientV2();
        }
        return instance;
    }

    /*用于接收网络请求结果的监听，如果实现，可以记录成功，失败的结果*/
    public interface HttpResponseObserver {
        void onSuccess(String url);

        void onFailed(String url, Exception e);
    }

    /*用于监听所有请求结果，单例*/
    public static void setHttpResponseObserver(HttpResponseObserver observer) {
        httpResponseObserver = observer;
    }

    /**
     * Converts the header factory's fastjson object to an org.json object by serialising and
     * reparsing it; on a null head or a parse error it returns an empty JSONObject instead of
     * null.
     */
    public static JSONObject buildRequestHead(HashMap<String, Object> userData) {
        com.alibaba.fastjson.JSONObject requestHead = HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(userData);
        if (requestHead != null) {
            try {
                JSONObject orgJson = new JSONObject(requestHead.toJSONString());
                return orgJson;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("CtripHTTPClient", "error when get org json object", e);
            }

        }
        return new JSONObject();
    }

    /**
     * Returns the factory result as is, with no conversion and no fallback for null.
     */
    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(Map<String, Object> userData) {
        return HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(userData);
    }

    /**
     * Assigned once in the constructor and used by every request method and by cancelCallsWithTag.
     */
    private OkHttpClient okClient;

    //默认启动请求方法
    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 callback) {
        return this.asyncGet(url, params, callback, kDefaultTimeout);
    }

    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 callback, int timeout) {
        return this.asyncGet(url, params, callback, timeout, null);
    }

    //自定义headers
    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 callback, int timeout, Map<String, String> headers) {
        return this.asyncGet(url, params, callback, timeout, headers, false, false);
    }

    /**
     * Converts each parameter value to a string, with null values sent as an empty string; for
     * example, {page=2, q=null} becomes page=2&q= in the query.
     */
    public String asyncGet(String url, Map<String, Object> params, CtripHTTPCallbackV2 callback, int timeout, Map<String, String> headers, boolean isSotp, boolean isEncrypt) {
        Map<String, String> hashMap = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                Object obj = params.get(key);
                hashMap.put(key, obj == null ? "" : obj.toString());
            }
        }
        return this.asyncGetWithTimeout(url, hashMap, callback, timeout, headers, isSotp, isEncrypt);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> parameters, CtripHTTPCallbackV2 callback, int stime) {
        return this.asyncGetWithTimeout(url, parameters, callback, stime, null);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> parameters, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers) {
        return this.asyncGetWithTimeout(url, parameters, callback, stime, headers, false);
    }

    public String asyncGetWithTimeout(String url, Map<String, String> parameters, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers, boolean isSotp) {
        return this.asyncGetWithTimeout(url, parameters, callback, stime, headers, isSotp, false);
    }

    /**
     * The returned tag is the only handle for cancelRequest; the call is enqueued before this
     * returns, so the response may arrive on another thread at any time afterwards.
     */
    public String asyncGetWithTimeout(String url, Map<String, String> parameters, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers, boolean isSotp, boolean isEncrypt) {
        //做一个url过滤，如果是soa 接口，强制使用https。
        String filterUrl = filterUrl(url);
        Uri.Builder urlBuilder = Uri.parse(filterUrl).buildUpon();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Query parameters are appended to any query already present in the URL, and Uri.Builder
        // encodes their keys and values.
        String url2 = urlBuilder.build().toString();
        //用于当前请求的tag
        String currentRequestTag = getRequestTagByURL(url2);

        Request.Builder builder = new Request.Builder()
                .url(url2)
                .get()
                .tag(currentRequestTag);
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.header(key, headers.get(key));
            }
        }
        if (isEncrypt) {
            builder.header(SOAEncryptHeaderFieldKey, "1");
        }

        // Cookies are read from the WebView cookie store for the URL as given, not for the
        // rewritten https form.
        if (CookieManager.getInstance().getCookie(url) != null) {
            builder.header("cookie", CookieManager.getInstance().getCookie(url));
        }
        if (!TextUtils.isEmpty(HttpConfig.getHttpConfig().httpHeaderFactory.getUserAgent())) {
            //先移除再添加，可以保证添加成功
            builder.removeHeader("User-Agent").addHeader("User-Agent", HttpConfig.getHttpConfig().httpHeaderFactory.getUserAgent());
        }

        // Only the URL before filtering and before the query parameters were added is logged.
        LogUtil.d("url=" + url);
        Request request = builder.build();
        Call call = okClient.newCall(request);

        // Must run before enqueue, because the interceptor expects the map entry to exist when the
        // call starts.
        CallbackWithTimeout tempCallback = wrapCallbackWithTimeout(call, request, callback, stime, isSotp);
        //添加到队列中
        call.enqueue(tempCallback);
        return currentRequestTag;
    }

    //post请求
    public String asyncPost(String url, Map<String, Object> parameters, CtripHTTPCallbackV2 callback, int timeout) {
        return this.asyncPostWithTimeout(url, JsonUtils.toJson(parameters), callback, timeout);
    }

    public String asyncPost(String url, String postString, CtripHTTPCallbackV2 callback) {
        return this.asyncPostWithTimeout(url, postString, callback, kDefaultTimeout);
    }

    public String asyncPost(String url, Map<String, Object> parameters, CtripHTTPCallbackV2 callback, int timeout, Map<String, String> headers) {
        return this.asyncPostWithTimeout(url, JsonUtils.toJson(parameters), callback, timeout, headers);
    }

    public String asyncPost(String url, Map<String, Object> parameters, CtripHTTPCallbackV2 callback, int timeout, Map<String, String> headers, boolean isSotp, boolean isEncrypt) {
        return this.asyncPostWithTimeout(url, JsonUtils.toJson(parameters), callback, timeout, headers, isSotp, isEncrypt);
    }

    public String asyncPostWithTimeout(String url, String postString, CtripHTTPCallbackV2 callback, int stime) {
        return this.asyncPostWithTimeout(url, postString, callback, stime, null);
    }

    public String asyncPostWithTimeout(String url, String postString, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers) {
        return this.asyncPostWithTimeout(url, postString, callback, stime, headers, false);
    }

    public String asyncPostWithTimeout(String url, String postString, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers, boolean isSotp) {
        return this.asyncPostWithTimeout(url, postString, callback, stime, headers, isSotp, false);
    }

    /**
     * Unlike the GET and form paths, this one does not pass the URL through filterUrl, so an http
     * SOA URL is sent as is.
     */
    public String asyncPostWithTimeout(String url, String postString, CtripHTTPCallbackV2 callback, int stime, Map<String, String> headers, boolean isSotp, boolean isEncrypt) {
        String currentRequestTag = getRequestTagByURL(url);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(currentRequestTag);
        RequestBody body = null;
        try {
            byte[] data = postString.getBytes("UTF-8");
            // The body is compressed and then encrypted; the response path reverses this as
            // decrypt then uncompress.
            if (isEncrypt) {
                builder.header(SOAEncryptHeaderFieldKey, "1");

                IHttpEncrypt httpEncrypt = HttpConfig.getHttpConfig().iHttpEncrypt;
                if (httpEncrypt != null && !TextUtils.isEmpty(postString)) {
                    byte[] temp = httpEncrypt.compressData(data);
                    byte[] request = httpEncrypt.encryptData(temp);
                    // An empty encryption result is reported as an event, and the plain UTF-8
                    // bytes are sent, although the encrypt header has already been set.
                    if (request.length <= 0) {
                        HashMap<String, String> report = new HashMap<>();
                        report.put("request", url);
                        LogUtil.log("o_fail_soa_req_encrypt", 1, report);
                    } else {
                        data = request;
                    }
                }
            }
            // JSON with UTF-8 is the default body type; a Content-Type entry in headers replaces
            // it below.
            body = RequestBody.create(MediaType_JSON, data);

            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    // The key match is case-sensitive, so a lowercase "content-type" is set as a
                    // header but does not change the body's media type.
                    if (TextUtils.equals("Content-Type", key)) {
                        body = RequestBody.create(MediaType.parse(headers.get(key)), data);
                    }
                    builder.header(key, headers.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here the cookie is added only when the host's request interceptor allows automatic
        // cookies, which the GET path does not check.
        if (CookieManager.getInstance().getCookie(url) != null && HttpConfig.getHttpConfig().getHttpRequestInterceptor().autoSetCookie()) {
            builder.header("cookie", CookieManager.getInstance().getCookie(url));
        }
        LogUtil.d("url=" + url);
        Request request = builder.post(body).build();

        Call call = okClient.newCall(request);
        CallbackWithTimeout tempCallback = wrapCallbackWithTimeout(call, request, callback, stime, isSotp);
        //添加到队列中
        call.enqueue(tempCallback);

        return currentRequestTag;
    }

    //post请求
    public String asyncPostWithTimeout(String url, HashMap<String, String> mapParameters, CtripHTTPCallbackV2 callback, int stime) {

        // Form fields are encoded by FormBody; no custom headers, cookies or encryption are
        // applied on this path.
        FormBody.Builder builder = new FormBody.Builder();
        if (mapParameters != null) {
            for (Map.Entry<String, String> entry : mapParameters.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody formBody = builder.build();
        String url2 = filterUrl(url);
        String currentRequestTag = getRequestTagByURL(url2);
        Request request = new Request.Builder()
                .url(url2)
                .tag(currentRequestTag)
                .post(formBody)
                .build();

        Call call = okClient.newCall(request);
        CallbackWithTimeout tempCallback = wrapCallbackWithTimeout(call, request, callback, stime, false);

        //添加到队列中
        call.enqueue(tempCallback);

        return currentRequestTag;
    }

    /**
     * Posts byteCount bytes of content starting at offset with the given media type.
     */
    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int offset, int byteCount, HashMap<String, String> headers, CtripHTTPCallbackV2 callback, int stime) {
        RequestBody formBody = RequestBody.create(mediaType, content, offset, byteCount);
        String url2 = filterUrl(url);
        String currentRequestTag = getRequestTagByURL(url2);
        Request.Builder builder = new Request.Builder()
                .url(url2)
                .tag(currentRequestTag)
                .post(formBody);

        Request request = builder.build();
        // Each header is applied by rebuilding the request, and header() replaces earlier values
        // of the same name, so the result matches setting them all on one builder.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                Request.Builder tempBuilder = request.newBuilder();
                tempBuilder.header(entry.getKey(), entry.getValue());
                request = tempBuilder.build();
            }
        }

        Call call = okClient.newCall(request);
        CallbackWithTimeout tempCallback = wrapCallbackWithTimeout(call, request, callback, stime, false);

        call.enqueue(tempCallback);

        return currentRequestTag;
    }

    //把url 由http转为https
    private String filterUrl(String originalUrl) {
        // Null or empty input yields "", so later Uri parsing never sees null.
        String url;
        if (TextUtils.isEmpty(originalUrl)) {
            url = "";
        } else {
            if (originalUrl.contains("restapi/soa2") && originalUrl.trim().startsWith("http://")) {
                url = originalUrl.replace("http://", "https://");
            } else {
                url = originalUrl;
            }
        }

        return url;
    }

    //取消某个任务
    public void cancelRequest(final String currentRequestTag) {
        // Empty tags are ignored; the cancel itself runs on a background thread, so it may take
        // effect after this method returns.
        if (!TextUtils.isEmpty(currentRequestTag)) {
            if (okClient == null) {
                return;
            }
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    cancelCallsWithTag(currentRequestTag);
                }
            });

        }
    }

    //获取请求tag，由URI的path和当前时间组成
    private String getRequestTagByURL(String url) {
        StringBuilder builder = new StringBuilder("RequestTag");
        builder.append(":");
        String path = "--";
        // An empty URL gives "--" as the path part.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder tempBuilder = uri.buildUpon();
            uri = tempBuilder.build();
            path = uri.getPath();
        }
        builder.append(path);
        builder.append(":");
        builder.append(System.currentTimeMillis());

        return builder.toString();
    }

    //同步请求
    public Response syncPost(String url, String postString) {
        return this.syncPostWithTimeout(url, postString, kDefaultTimeout);
    }

    /**
     * Runs on the calling thread and returns null when execute throws an IOException; the request
     * gets no tag, no map entry and no handler timeout.
     */
    public Response syncPostWithTimeout(String url, String postString, int stime) {
        RequestBody body = RequestBody.create(MediaType_JSON, postString);
        String requestUrl = filterUrl(url);
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        // The derived client shares the pool and interceptors of okClient, with only the connect
        // timeout changed to stime; read and write timeouts stay at the maximum.
        OkHttpClient client = okClient;
        client = client.newBuilder()
                .connectTimeout(stime, TimeUnit.MILLISECONDS)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Links each pending Request to its timeout message and handler; entries are added in
     * wrapCallbackWithTimeout and removed when the callback runs, and all access locks the class
     * object.
     */
    private static HashMap<Request, RequestSaveBean> requestsHashMap = new HashMap<>();
    /**
     * Holds the data the interceptor needs to start a request's timeout, and the start time the
     * callbacks use for latency.
     */
    public static class RequestSaveBean {
        public Message message;
        public int time;
        /**
         * Set when the request is wrapped, before it is enqueued.
         */
        public long inqueueTime;
        public CtripHTTPClientV2.OkHandler mOkHandler;

        /**
         * Zero until the interceptor runs for this request.
         */
        public long startTime;

    }

    /**
     * Returns null when call or request is null; otherwise it builds a callback whose timeout
     * message and map entry are registered before the caller enqueues the call.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call, final Request request, final CtripHTTPCallbackV2 callback, int stime, final boolean isSotp) {
        CallbackWithTimeout tempCallback;
        if (call != null && request != null) {


            // Fallback start time for metrics when the map entry has already been removed.
            final long startTime = System.currentTimeMillis();
            //超时机制，当有网络请求时，先发一个超时消息到消息队列中
            final OkHandler mOkHandler = new OkHandler(sharedThread.getLooper());
            // The handler needs the call so that a timeout can cancel it after reporting the
            // failure.
            mOkHandler.request = request;
            mOkHandler.call = call;
            // Message code 0 is used for the timeout, and the callback removes it by code and by
            // its own identity as obj.
            final Message message = Message.obtain();
            message.what = 0;
            tempCallback = new CallbackWithTimeout() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Removes a pending timeout, if any, so a failure reported here is not
                    // followed by a second one from the handler.
                    mOkHandler.removeMessages(0, this);
                    RequestSaveBean saveBean;
                    synchronized (CtripHTTPClientV2.class) {
                        saveBean = requestsHashMap.remove(call.request());
                    }
                    // Covers cancelRequest and the cancel issued after a timeout: at that point
                    // the timeout failure has already been reported, so the cancellation failure
                    // is dropped.
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onFailed(call.request().url().toString(), e);
                        }
                    } catch (Exception observerE) {
                        LogUtil.e("error when do http failed callbacl");
                    }

                    // Once a timeout has been reported, later failures for the same callback are
                    // ignored.
                    if (timedOut) {
                        return;
                    }

                    // The handler calls this method with the shared timeout exception before it
                    // cancels the call, so this first pass sets the flag and still logs and
                    // delivers the timeout.
                    if (timeoutException.equals(e)) {
                        timedOut = true;
                    }

                    // Uses the interceptor's start time when the entry existed, otherwise the time
                    // of wrapping.
                    logHTTPRequestMetrics(request, null, "HTTP Request失败:" + e.getMessage(), saveBean == null ? startTime : saveBean.startTime, isSotp);

                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback == null) {
                                    return;
                                }
                                CtripHttpFailure failure = new CtripHttpFailure();
                                failure.setCall(call);
                                failure.setException(e);
                                callback.onFailure(failure);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) {

                    // Same order as in onFailure: cancel the pending timeout and drop the map
                    // entry before any early return.
                    mOkHandler.removeMessages(0, this);
                    RequestSaveBean saveBean;
                    synchronized (CtripHTTPClientV2.class) {
                        saveBean = requestsHashMap.remove(call.request());
                    }

                    // A response that arrives after a timeout or a cancel is dropped without
                    // calling the callback.
                    if (call.isCanceled() || timedOut) {
                        return;
                    }
                    LogUtil.e("CtripHttpV2", "Response : " + response.toString());
                    // Codes 429 to 432 are handed to antiBot too, when the host set an interceptor,
                    // and then reach the caller as any other error code does.
                    if ((response.code() == RESPONSE_CODE_431 || response.code() == RESPONSE_CODE_432 || response.code() == RESPONSE_CODE_430 || response.code() == RESPONSE_CODE_429)
                            && HttpConfig.getHttpConfig().httpRequestInterceptor != null) {
                        HttpConfig.getHttpConfig().httpRequestInterceptor.antiBot(response.code() + "");
                    }


                    // Only 2xx codes count as success; every other code, including 429 to 432,
                    // goes to the failure branch.
                    if (response != null && response.isSuccessful()) {
                        logHTTPRequestMetrics(request, response, null, saveBean == null ? startTime : saveBean.startTime, isSotp);

                        if (callback != null) {
                            //回调工作转到其他线程
                            final CtripHttpResponse httpResponse = new CtripHttpResponse();
                            httpResponse.setCall(call);
                            httpResponse.setResponse(response);
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (response != null) {
                                            String encryptVer = response.header(SOAEncryptHeaderFieldKey, "");
                                            // Decrypts only when the body is not empty and the
                                            // server marked it with "1"; for example, an unmarked
                                            // or zero-length body is passed to the callback
                                            // unchanged.
                                            if (response.body().contentLength() > 0 && "1".equals(encryptVer)) {
                                                IHttpEncrypt httpEncrypt = HttpConfig.getHttpConfig().iHttpEncrypt;
                                                if (httpEncrypt != null) {
                                                    // Reading bytes consumes the original body, so the
                                                    // rebuilt response replaces it before the callback
                                                    // runs.
                                                    byte[] temp = httpEncrypt.decryptData(httpResponse.getResponse().body().bytes());
                                                    temp = httpEncrypt.uncompressData(temp);
                                                    ResponseBody body = ResponseBody.create(MediaType.parse(response.header("Content-Type", "application/json;charset=utf-8")), temp);
                                                    Response out = response.newBuilder().body(body).build();
                                                    httpResponse.setResponse(out);
                                                }
                                            }
                                        }
                                        callback.onResponse(httpResponse);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // The observer runs on the OkHttp callback thread, so it may be notified
                        // before the posted callback has run.
                        try {
                            if (httpResponseObserver != null) {
                                httpResponseObserver.onSuccess(call.request().url().toString());
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    } else {
                        // The failure carries the response inside SOAIOExceptionV2, so the caller
                        // can still read the status code and body.
                        logHTTPRequestMetrics(request, response, "HTTP Response code:" + response.code(), saveBean == null ? startTime : saveBean.startTime, isSotp);

                        final CtripHttpFailure failure = new CtripHttpFailure();
                        failure.setCall(call);
                        failure.setException(new SOAIOExceptionV2("Http Response error", response));

                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback == null) {
                                        return;
                                    }
                                    callback.onFailure(failure);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        try {
                            if (httpResponseObserver != null) {
                                httpResponseObserver.onFailed(call.request().url().toString(), failure.getException());
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    }

                }
            };
            // The handler finds the callback through obj, and the callback's removeMessages uses
            // this same object to cancel the timeout.
            message.obj = tempCallback;
            RequestSaveBean saveBean = new RequestSaveBean();
            saveBean.message = message;
            // For example, 3000 or 200000 becomes 30000, while 60000 stays 60000.
            saveBean.time = formatTimeout(stime);
            saveBean.mOkHandler = mOkHandler;
            saveBean.inqueueTime = System.currentTimeMillis();
            synchronized (CtripHTTPClientV2.class) {
                requestsHashMap.put(request, saveBean);
            }

        } else {
            tempCallback = null;
        }
        return tempCallback;
    }

    /**
     * Base for the anonymous callback; timedOut is per request, because each request gets its own
     * instance.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {
        /**
         * Set only by the failure handler when it receives the shared timeout exception; after
         * that, later failures and responses are ignored.
         */
        protected boolean timedOut = false;

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) {

        }

    }


    /**
     * Runs on the shared timeout thread, and each request gets its own instance bound to that
     * thread's looper.
     */
    private static class OkHandler extends Handler {
        public Request request;
        public Call call;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The obj is always the callback set in wrapCallbackWithTimeout.
            final CallbackWithTimeout callback = (CallbackWithTimeout) msg.obj;

            // The failure is reported first, while the call is not yet cancelled, so onFailure
            // does not return early; the cancel that follows then leads to a second failure, which
            // onFailure drops.
            callback.onFailure(call, timeoutException);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Accepts values from 5000 to 120000 inclusive and returns 30000 for anything else, including
     * zero and negative values.
     */
    private int formatTimeout(int stime) {
        int tempStime = kDefaultTimeout;
        if (stime >= kMinTimeout && stime <= kMaxTimeout) {
            tempStime = stime;
        }
        return tempStime;
    }

    /**
     * Cancels both queued and running calls whose tag equals the given one, so one tag may cancel
     * several calls that share it.
     */
    private void cancelCallsWithTag(Object tag) {

        if (tag == null || okClient == null) {
            return;
        }
        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                Object requestTag = call.request().tag();
                if (tag.equals(requestTag)) {
                    call.cancel();
                }
            }

            for (Call call : okClient.dispatcher().runningCalls()) {
                Object requestTag = call.request().tag();
                if (tag.equals(requestTag)) {
                    call.cancel();
                }
            }
        }

    }

    /**
     * Builds one metrics record for a finished request and logs it as a success or a failure,
     * depending on whether errorMsg is empty.
     */
    public void logHTTPRequestMetrics(Request request, Response response, String errorMsg, long startTime, boolean isSotp) {
        HashMap<String, String> report = new HashMap<>();
        // For this host only the path is reported, with any "?" part cut off; other hosts report
        // the full URL, including the query.
        if ("m.travel.example".equals(request.url().host())) {
            String path = request.url().url().getPath();
            if (!TextUtils.isEmpty(path) && path.contains("?")) {
                path = path.substring(0, path.indexOf("?"));
            }
            report.put("requestUrl", path);
        } else {
            report.put("requestUrl", request.url().toString());
        }
        report.put("method", request.method());
        if (response != null) {
            // A non-positive status code is recorded as Unknown.
            if (response.code() > 0) {
                report.put("statusCode", String.valueOf(response.code()));
            } else {
                report.put("statusCode", "Unknown");
            }
            try {
                long reqLength = request.body() == null ? 0 : request.body().contentLength();
                long respLength = response.body() == null ? 0 : response.body().contentLength();
                report.put("reqLength", String.valueOf(reqLength));
                report.put("respLength", String.valueOf(respLength));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Missing headers are recorded as empty strings rather than omitted.
            report.put("CLOGGING_TRACE_ID", response.header("CLOGGING_TRACE_ID", ""));
            report.put("RootMessageId", response.header("RootMessageId", ""));
            report.put("gatewayTime", response.header("x-service-call", ""));


        }
        if (!TextUtils.isEmpty(errorMsg)) {
            // A message of the form reason;code is split in two; for example, "bad gateway;502"
            // gives errorReason "bad gateway" and errorCode "502", while "HTTP Response code:500"
            // is stored whole.
            if (errorMsg.contains(";") && errorMsg.split(";").length > 1) {
                report.put("errorReason", errorMsg.split(";")[0]);
                report.put("errorCode", errorMsg.split(";")[1]);
            } else {
                report.put("errorReason", errorMsg);
            }
        } else {
            report.put("errorReason", "");
        }

        if (isSotp) {
            report.put("log_from", "crn");
        }

        // The flag is "1" only when the request's tag is exactly the string useSotp.
        report.put("useSotp", "useSotp".equals(request.tag()) ? "1" : "0");
        report.put("isAppOnForeground", HttpConfig.getHttpConfig().iLoggerFactory.isAppOnForeground() ? "1" : "0");

        // Non-SOA URLs, or URLs that fail to parse, record empty serviceCode and operation values.
        Pair<String, String> soaCodeParsePair = parseSOACode(request.url().toString());
        if (soaCodeParsePair != null) {
            report.put("serviceCode", soaCodeParsePair.first);
            report.put("operation", soaCodeParsePair.second);
        } else {
            report.put("serviceCode", "");
            report.put("operation", "");
        }


        // Latency is in seconds; for example, 1500 ms gives 1.5.
        double latency = (System.currentTimeMillis() - startTime) / 1000.0f;
        if (!TextUtils.isEmpty(errorMsg)) {
            LogUtil.log("o_http_fail", latency, report);

            if (HttpConfig.getHttpConfig().canShowLog()) {
                LogUtil.d("HTTPRequest->error:" + errorMsg + " url:" + request.url().toString());
            }
        } else {
            LogUtil.log("o_http_success", latency, report);
            if (HttpConfig.getHttpConfig().canShowLog()) {
                LogUtil.d("HTTPRequest->success " + " url:" + request.url().toString());
            }
        }

    }

    /**
     * Returns (serviceCode, operation) for SOA paths, or null for other paths and for any parse
     * error, which includes too few path segments.
     */
    public Pair<String, String> parseSOACode(String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // Path segments are [restapi, soa2, serviceCode, ...], so the service code is at index
            // 2.
            if (path.startsWith("/restapi/soa2")) {
                List<String> pathSegments = uri.getPathSegments();
                String serviceCode = pathSegments.get(2);
                String operation = null;
                // For example, "/restapi/soa2/100/json/getUser" gives ("100", "getUser"), and
                // "/restapi/soa2/100/getUser.json" gives ("100", "getUser").
                if (pathSegments.get(3).equals("json")) {
                    operation = pathSegments.get(4);
                } else if (pathSegments.get(3).contains(".json")) {
                    operation = pathSegments.get(3).replace(".json", "");
                } else {
                    // Otherwise the operation is the URL text after the service code, up to any
                    // "?"; for example, "/restapi/soa2/100/getUser?x=1" gives "/getUser" with its
                    // leading slash.
                    operation = url.substring(url.indexOf(serviceCode) + serviceCode.length(), url.length());
                    if (!TextUtils.isEmpty(operation) && operation.contains("?")) {
                        operation = operation.substring(0, operation.indexOf("?"));
                    }
                }

                if (!TextUtils.isEmpty(serviceCode) && !TextUtils.isEmpty(operation)) {
                    return new Pair<>(serviceCode, operation);
                }
            }
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
        }


        return null;
    }

    /**
     * Exposes the shared client, whose interceptor adds the timeout behaviour only for requests
     * that have a map entry.
     */
    public OkHttpClient getOkHttpClient() {
        return okClient;
    }


}
