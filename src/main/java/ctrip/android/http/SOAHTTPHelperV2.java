/*
 * Sends SOA requests through either a configured request interceptor or the shared
 * CtripHTTPClientV2, and reports the parsed result to an HttpCallback on the main thread.
 * sendRequest sends any thrown exception to the failure callback. doRequest builds the URL, picks
 * the transport and installs a callback that parses the body, checks the ResponseStatus Ack, and
 * resends through the client after a TCP connection failure while time remains. The returned id is
 * either the client's id or the URL joined to the interceptor's id by ':', and cancelRequest
 * splits it again to decide where to cancel.
 */
package ctrip.android.http;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import okhttp3.Response;

public class SOAHTTPHelperV2 {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SOAHTTPHelperV2 instance;

    private CtripHTTPClientV2 httpClient;
    /**
     * Lowest timeout, in milliseconds, given to a resent request.
     */
    private final static int kMinTimeout = 5000;
    /**
     * 连接失败，需要重试
     */
    public static final String TCP_CONNECTION_FAIL = "tcp_connection_fail_need_retry";



    private SOAHTTPHelperV2() {
        httpClient = CtripHTTPClientV2.getInstance();

    }

    /**
     * Creates the helper on the first call and returns the same object on every later call.
     */
    public static SOAHTTPHelperV2 getInstance() {
        if (instance == null) {
            instance = new SOAHTTPHelperV2();
        }
        return instance;
    }

    /**
     * Returns the id to pass to cancelRequest. It is null when request is null, when doRequest
     * throws, or for MULTIPART_POST. Errors go to callback.onFailed instead of being thrown to the
     * caller.
     */
    public <T extends BaseHTTPRequest, V extends BaseHTTPResponse> String sendRequest(T request, Class<V> responseClass,
            final HttpCallback<V> callback) {
        String requestId = null;
        try {
            if (request != null) {
                requestId = doRequest(request, responseClass, callback);
            } else {
                // request is null here, so onFailed receives a null request.
                invokeFailedCallback(callback,request, new NullPointerException("request is null!"));
            }
        } catch (Exception e) {
            invokeFailedCallback(callback,request, e);
        }
        return requestId;
    }

    /**
     * Same flow as the typed overload, but fastjson parses the body into a plain JSONObject.
     */
    public <T extends BaseHTTPRequest> String sendRequest(T request, final HttpCallback<JSONObject> callback) {
        String requestId = null;
        try {
            if (request != null) {
                requestId = doRequest(request, JSONObject.class, callback);
            } else {
                invokeFailedCallback(callback,request, new NullPointerException("request is null!"));
            }
        } catch (Exception e) {
            invokeFailedCallback(callback,request, e);
        }
        return requestId;
    }

    /**
     * Each call makes its own callback that captures request, responseClass, callback and
     * startTime, so a resend through this method starts a fresh timer.
     */
    private <T extends BaseHTTPRequest, V> String doRequest(final T request, final Class<V> responseClass,
            final HttpCallback<V> callback) {
        //记录请求开始的时间。
        final long startTime = System.currentTimeMillis();
        String result = null;
        CtripHTTPCallbackV2 ctripHTTPCallback = new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                //如果失败的原因时tcp失败，且request在指定超时时间
                //发起重试操作
                long used = System.currentTimeMillis() - startTime;
                // Retry only when the failure message is exactly TCP_CONNECTION_FAIL and time is
                // left. If the interceptor does not claim the URL, no retry runs and the callback
                // gets the failure.
                if (failure != null && failure.getException() != null &&
                        TCP_CONNECTION_FAIL.equals(failure.getException().getMessage())
                        && used < request.getTimeout()) {
                    try {
                        String url = generateUrl(request);
                        if (HttpConfig.getHttpConfig().httpRequestInterceptor != null &&
                                HttpConfig.getHttpConfig().httpRequestInterceptor.
                                        needInterceptSOARequest(url,"")){


                            // With a 15000 ms timeout and 4000 ms used, the resend gets 11000 ms;
                            // with 12000 ms used, 3000 falls below kMinTimeout and becomes 5000.
                            int retryTimeout = (int)(request.getTimeout() - used);
                            LogUtil.d("http do request retry retryTimeout=" +retryTimeout);
                            // The retry flag makes the nested doRequest skip the interceptor
                            // branch and send through httpClient. The flag stays set on this
                            // request object.
                            request.setRetry(true);
                            request.setTimeout(retryTimeout >= kMinTimeout ? retryTimeout : kMinTimeout);
                            // The id returned for the resend is dropped, so the caller still holds
                            // the id of the first attempt.
                            doRequest(request,responseClass,callback);
                            LogUtil.d("http do request retry");

                        } else {
                            invokeFailedCallback(callback, request, failure.getException());
                        }
                    }catch (Exception e) {
                        LogUtil.e("retry error:" + e.getMessage());
                    }

                } else {
                    invokeFailedCallback(callback, request, failure.getException());
                }
            }

            @SuppressWarnings("unchecked")
            private V parseResponse(Response response) throws IOException {
                // The whole body is read into memory and decoded with the request's own encoding.
                String responseText = new String(response.body().bytes(), request.getEncoding());
                LogUtil.d("SOAHTTPHelper response:" + response.request().url().toString() + ", " +
                        responseText);
                V result = null;
                // JSONObject.class gets fastjson's generic object; any other class is mapped by
                // JsonUtils.parse.
                if (responseClass == JSONObject.class) {
                    result = (V) JSON.parseObject(responseText);
                } else {
                    result = JsonUtils.parse(responseText, responseClass);
                }
                return result;
            }

            @Override
            public void onResponse(CtripHttpResponse response) {
                if (callback != null) {
                    V result = null;
                    try {
                        // With a null responseClass, result stays null, isAckFailed(null) returns
                        // false, and onSuccess receives null.
                        if (responseClass != null) {
                            result = parseResponse(response.getResponse());
                        }
                        // A body that parses but has Ack "Failure" reaches onFailed as an
                        // SOAACKException, not onSuccess.
                        if (isAckFailed(result)){
                            invokeFailedCallback(callback, request, new SOAACKException("soa http ACK is failed"));
                        } else {
                            invokeSuccessCallback(callback, result);
                        }
                    } catch (Exception e) {
                        invokeFailedCallback(callback,request, e);
                    }
                }
            }
        };
        String url = generateUrl(request);
        if (HttpConfig.getHttpConfig().canShowLog()) {
            LogUtil.d("SOAHTTPHelper request:" + url + "," + JsonUtils.toJson(request.getParams()));
        }
        // Unlike the log above, which depends on canShowLog, this line always logs the URL and the
        // retry flag.
        LogUtil.d("SOAHTTPHelper request:" + url+",isRetry="+request.isRetry());
        // The params are turned into JSON once, both to ask the interceptor and to hand it the
        // body.
        String strParams = JsonUtils.toJson(request.getParams());
        //需要拦截的请求交给拦截器处理
        if (!request.isRetry() && HttpConfig.getHttpConfig().httpRequestInterceptor != null && HttpConfig.getHttpConfig().httpRequestInterceptor.needInterceptSOARequest(url,strParams)){
            result = url +":"+ HttpConfig.getHttpConfig().httpRequestInterceptor.interceptSOARequest(url, request.getMethod().name(), HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(null), strParams, System.currentTimeMillis()+"", request.getTimeout(), "Native SOA", ctripHTTPCallback);
        } else {
        // GET and POST go to httpClient with the header factory's headers and the request's
        // encryption flag.
        switch (request.getMethod()) {
            case GET:
                result = httpClient.asyncGet(url, request.getParams(),
                        ctripHTTPCallback, request.getTimeout(), HttpConfig.getHttpConfig().httpHeaderFactory.getHttpHeaders(),
                        false, request.isEnableEncrypt());
                break;
            case POST:
                result = httpClient.asyncPost(url, request.getParams(),
                        ctripHTTPCallback, request.getTimeout(), HttpConfig.getHttpConfig().httpHeaderFactory.getHttpHeaders(),
                        false, request.isEnableEncrypt());
                break;
            case MULTIPART_POST:
                // No request is sent here. result stays null and neither callback runs.
                LogUtil.e("multipart post not supported yet!");
                break;
        }
        }
        return result;
    }


    /**
     * 判断http返回内容的ReponseStatus值
     * @param response http返回的内容
     */
    private <V> boolean isAckFailed(V response) {
        // Typed responses compare Ack with "Failure" case-sensitively, while JSONObject responses
        // ignore case. A missing ResponseStatus counts as success.
        if (response instanceof BaseHTTPResponse) {
            BaseHTTPResponse baseHTTPResponse = (BaseHTTPResponse) response;
            if (baseHTTPResponse.ResponseStatus != null) {
                return TextUtils.equals(baseHTTPResponse.ResponseStatus.Ack, "Failure");
            }
        } else if (response instanceof JSONObject) {
            JSONObject responseStatus = ((JSONObject)response).getJSONObject("ResponseStatus");
            return responseStatus != null && "Failure".equalsIgnoreCase(responseStatus.getString("Ack"));
        }
        return false;
    }

    /**
     * Calls onFailed directly when already on the main thread; otherwise it posts the call through
     * ThreadUtils, so network threads never call back directly.
     */
    private <T extends BaseHTTPRequest> void invokeFailedCallback(final HttpCallback callback, final T request, final Exception exception) {
        if(callback != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(request, exception);
                    }
                });
            } else {
                callback.onFailed(request, exception);
            }
        }
    }

    /**
     * Same main-thread delivery as invokeFailedCallback, but for onSuccess.
     */
    private void invokeSuccessCallback(HttpCallback callback, final Object result) {
        if(callback != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            } else {
                callback.onSuccess(result);
            }
        }
    }

    /**
     * 取消请求
     *
     * 取消请求的传入参数，通过sendRequest方法的返回值获取
     *
     * @param requestId 请求id
     */
    public void cancelRequest(String requestId){
        // Only ids holding ':' can belong to the interceptor. The interceptor id follows the last
        // ':', and everything before it is the URL.
        if (requestId != null && requestId.split(":").length > 1) {
            String url = requestId.substring(0, requestId.lastIndexOf(':'));
            String id = requestId.substring(requestId.lastIndexOf(':') + 1);
            // Params are passed as null here, where onFailure passes "".
            if (HttpConfig.getHttpConfig().httpRequestInterceptor.needInterceptSOARequest(url, null)) {
                HttpConfig.getHttpConfig().httpRequestInterceptor.cancelRequest(id);
                return;
            }
        }
        // Ids the interceptor does not claim, and ids without ':', go to the HTTP client.
        httpClient.cancelRequest(requestId);
    }

    /**
     * 根据request参数生成请求地址
     */
    public String generateUrl(BaseHTTPRequest request) {
        String fullUrl = null;
        // A non-empty fullUrl wins over getUrl(); the URL is built from the path only when both
        // are empty.
        if (TextUtils.isEmpty(request.fullUrl)){
            fullUrl = request.getUrl();
        } else {
            fullUrl = request.fullUrl;
        }

        if (TextUtils.isEmpty(fullUrl)){
            String path = request.getPath();
            if (!TextUtils.isEmpty(path)){
                path = path.trim();
                // Only one leading slash is removed: "/hotel/list" becomes "hotel/list", and a
                // lone "/" stays as it is.
                if (path.startsWith("/") && path.length() > 1){
                    path = path.substring(1,path.length());
                }
            }
            // The base URL is chosen for this path and scheme and put in front of it.
            fullUrl = SOAHTTPUtil.generateUrl(path,request.isHttps());
        }
        return fullUrl;
    }

    /**
     * Receives the parsed result on success, or the request and the cause on failure, both on the
     * main thread.
     */
    public interface HttpCallback<T> {
        void onSuccess(T response);

        void onFailed(BaseHTTPRequest request, Exception e);
    }
}
