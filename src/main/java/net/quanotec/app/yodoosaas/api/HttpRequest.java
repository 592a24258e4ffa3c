/*
 * Wraps one process-wide AsyncHttpClient to send JSON-entity or form-parameter requests and turns
 * server replies into typed results or error codes. Each request goes through sendEntityRequest or
 * sendParamsRequest, which resolve the URL with buildUrl against a static base URL and add token,
 * language and a JSON device header. The inner ResponseHandler passes each reply to handleSuccess
 * or handleFailure on a new thread. From there a reply either triggers reLogin, is passed on as a
 * raw string, or is parsed using the static key names, and results reach ResultCallback through a
 * Handler. Headers, timeouts, the SSL factory and the key names are static, so every instance
 * shares them.
 */
package net.quanotec.app.yodoosaas.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yodoo.crec.android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.LoginActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils2;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.EncryptUtils;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 网络请求基类<br>
 * 该类支持文件上传下载进度查看，响应数据自动解析为对象<br>
 * 封装了AsyncHttpClient<br>
 *
 * @param <T> 返回数据的类
 */
public class HttpRequest<T> {
    /**
     * Value the envelope's code field must equal for a reply to count as success when no result
     * key is present; it starts at 200 and setSuccessCode changes it for all instances.
     */
    private static int successCode;
    /**
     * Static lookup filled by the setters at the end of the class under the fixed keys "url",
     * "result", "content" and "code"; buildUrl and parseResponse read it, so it must be filled
     * before the first request.
     */
    private static final Map<String, String> keyNames = new HashMap<String, String>();

    /**
     * Consulted by showToast for every instance, before the per-instance toastCallback; set
     * through setGlobalToastCallback.
     */
    private static ToastCallback globalToastCallback;

    /**
     * Created once when the class is initialized, so it posts to the looper of that thread;
     * toasts, result callbacks and progress updates are all delivered through it.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Single client shared by every HttpRequest, so headers, timeouts and the SSL factory set
     * through any instance apply to all later requests from all instances.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    private ResultCallback<T> resultCallback;
    private RequestListener progressCallback;
    private ToastCallback toastCallback;
    /**
     * Last toast shown by this instance; showToast cancels it before showing a new one so messages
     * do not queue up.
     */
    private Toast toast;
    private Context context;

    /**
     * When true, handleSuccess passes the body string to the callback unparsed, and the response
     * type must be String.class.
     */
    private boolean rawResponse;

    /**
     * One handler per instance; each send call stores its response type on it, so a later send
     * from the same instance replaces the type used when replies are handled.
     */
    private HttpRequest<T>.ResponseHandler responseHandler = new ResponseHandler();

    /**
     * The default value comes from the instance initializer, which runs before any constructor
     * body.
     */
    private String contentType;

    private boolean toastEnabled;

    static {
        /* 默认设置返回状态码是200，可以通过setSuccessCode(int successCode)修改 设置为其他*/
        successCode = 200;
    }

    /**
     * {@link HttpMethod#DELETE}：表示删除资源，一般是从服务器中删除一个实例<br>
     * {@link HttpMethod#POST}：表示更新，在服务器创建一个实例。<br>
     * {@link HttpMethod#PUT}：表示更新，在服务器更新一个实例。<br>
     * {@link HttpMethod#GET}：表示查询，服务器返回单个或列表。<br>
     */
    public static enum HttpMethod {
        GET, PUT, POST, DELETE
    }

    {
        // 设置默认contentType
        contentType = "application/json;charset=utf-8";
        // 设置默认启用Toast
        toastEnabled = true;
    }

    /**
     * Because the instance initializer has already run, contentType holds the JSON default when it
     * is added as a header here; every construction also resets the shared timeouts, turns off
     * retries (0 retries, 30000 ms timeout) and sets the user agent from the http.agent system
     * property.
     */
    public HttpRequest(Context context, int connectTimeout, int responseTimeout) {
        this.context = context;
        addHeader("Content-Type", contentType);
        setConnectTimeout(connectTimeout);
        setResponseTimeout(responseTimeout);
        setMaxRetriesAndTimeout(0, 30000);
        httpClient.setUserAgent(System.getProperty("http.agent"));
    }

    /**
     * Defaults to a 20000 ms connect timeout and a 30000 ms response timeout.
     */
    public HttpRequest(Context context) {
        this(context, 20000, 30000);
    }

    /**
     * Uses the same value for both the connect and the response timeout.
     */
    public HttpRequest(Context context, int timeout) {
        this(context, timeout, timeout);
    }

    /* 设置https请求自定义证书 */
    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        // Replaces the factory on the shared client; buildUrl calls this for every https URL.
        httpClient.setSSLSocketFactory(sslSocketFactory);
    }

    public static AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 设置连接超时，单位毫秒
     *
     * @param timeout 单位毫秒
     */
    public void setConnectTimeout(int timeout) {
        httpClient.setConnectTimeout(timeout);
    }

    /**
     * 设置等待超时，单位毫秒
     *
     * @param timeout 单位毫秒
     */
    public void setResponseTimeout(int timeout) {
        httpClient.setResponseTimeout(timeout);
    }

    /**
     * 设置最大重试次数和等待超时
     *
     * @param retries 最大重试数
     * @param timeout 等待超时，单位毫秒
     */
    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        httpClient.setMaxRetriesAndTimeout(retries, timeout);
    }

    /**
     * The tag is stored on this instance's single handler, so cancelRequestsByTag with the same
     * tag reaches requests sent through it.
     */
    public void setTag(Object TAG) {
        responseHandler.setTag(TAG);
    }

    /**
     * set the header.
     *
     * @param headerName  name of header
     * @param headerValue value of header
     */
    public void addHeader(String headerName, String headerValue) {
        httpClient.addHeader(headerName, headerValue);
    }

    /**
     * remove the header previously set on client.
     *
     * @param headerName name of header
     */
    public void removeHeader(String headerName) {
        httpClient.removeHeader(headerName);
    }

    /**
     * Cancels pending (or potentially active) request by TAG
     *
     * @param TAG                   specifies Tag, which should be used get get pending
     *                              requests and cancel them
     * @param mayInterruptIfRunning specifies if active requests should be cancelled
     *                              along with pending requests
     */
    public void cancelRequestsByTag(Object TAG, boolean mayInterruptIfRunning) {
        httpClient.cancelRequestsByTAG(TAG, mayInterruptIfRunning);
    }

    /**
     * Cancels pending request(s) by specified TAG, without interrupting
     * currently active ones
     *
     * @param TAG TAG or object used as TAG for request
     */
    public void cancelRequestsByTag(Object TAG) {
        cancelRequestsByTag(TAG, false);
    }

    /**
     * Cancels pending (or potentially active) requests, which were issued in
     * context of specified application or activity context.
     *
     * @param context               equivalent from context used for issued requests
     * @param mayInterruptIfRunning specifies if active requests should be cancelled
     *                              along with pending requests
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // Exceptions from the client are printed and swallowed, so a failed cancel never reaches
        // the caller.
        try {
            httpClient.cancelRequests(context, mayInterruptIfRunning);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending requests, which were issued in context of specified
     * application or activity context.
     *
     * @param context equivalent from context used for issued requests
     */
    public void cancelRequests(Context context) {
        cancelRequests(context, false);
    }

    /**
     * 设置Content-Type
     *
     * @param contentType Content-Type
     */
    public void setContentType(String contentType) {
        // Changes both the field used by createStringEntity and the Content-Type header on the
        // shared client.
        this.contentType = contentType;
        addHeader("Content-Type", this.contentType);
    }

    /**
     * 注释（删除）一个指定的 String 对象。
     *
     * @param url           path
     */
    public void delete(String url) {
        // Sends an empty form parameter set and expects the response as a String.
        sendParamsRequest(HttpMethod.DELETE, url, new RequestParams(),
                String.class);
    }

    /**
     * 注释（删除）一个指定的 String 对象。
     *
     * @param url           path
     */
    public void delete(String url, RequestParams params) {
        sendParamsRequest(HttpMethod.DELETE, url, params,
                String.class);
    }

    /**
     * 创建（申请）一个新的对象。
     *
     * @param url           path
     * @param params        RequestParams
     * @param responseClass Class
     */
    public void post4(String url, RequestParams params, Type responseClass) {
        // Form-parameter POST; the body keeps its own Content-Type because sendParamsRequest
        // removes the shared header.
        sendParamsRequest(HttpMethod.POST, url, params, responseClass);
    }

    /**
     * 设置自定义类的body以保存到服务内
     */
    public void postObject(String url, Object data, Type responseClass) {
        // Serializes data through JsonUtils and sends it as a POST; if encoding fails the stack
        // trace is printed and no request is sent.
        try {
            post2(url, toJsonEntity(data), responseClass);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改/更新(覆盖)一个特定的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param responseClass Class
     */
    public void put(String url, HttpEntity entity, Type responseClass) {
        // Uses the instance's current contentType.
        put(url, entity, contentType, responseClass);
    }

    /**
     * 创建（申请）一个新的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param responseClass Class
     */
    public void post2(String url, HttpEntity entity, Type responseClass) {
        // Falls through to post3 with the instance's current contentType.
        post3(url, entity, contentType, responseClass);
    }

    /**
     * 查询/获取一个对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param responseClass Class
     */
    public void get(String url, HttpEntity entity, Type responseClass) {
        get(url, entity, contentType, responseClass);
    }

    /**
     * 注释（删除）一个指定的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param responseClass Class
     */
    public void delete(String url, HttpEntity entity, Type responseClass) {
        // Delegates to the four-argument delete with the current contentType.
        delete(url, entity, contentType, responseClass);
    }

    /**
     * 修改/更新(覆盖)一个特定的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param contentType   Content-Type
     * @param responseClass Class
     */
    public void put(String url, HttpEntity entity, String contentType, Type responseClass) {
        // All four entity variants end in sendEntityRequest, which also makes the given
        // contentType the shared header.
        sendEntityRequest(HttpMethod.PUT, url, entity, contentType,
                responseClass);
    }

    /**
     * 创建（申请）一个新的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param contentType   Content-Type
     * @param responseClass Class
     */
    public void post3(String url, HttpEntity entity, String contentType, Type responseClass) {
        sendEntityRequest(HttpMethod.POST, url, entity, contentType,
                responseClass);
    }

    /**
     * 查询/获取一个对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param contentType   Content-Type
     * @param responseClass Class
     */
    public void get(String url, HttpEntity entity, String contentType, Type responseClass) {
        sendEntityRequest(HttpMethod.GET, url, entity, contentType,
                responseClass);
    }

    /**
     * 注释（删除）一个指定的对象。
     *
     * @param url           path
     * @param entity        HttpEntity
     * @param contentType   Content-Type
     * @param responseClass Class
     */
    public void delete(String url, HttpEntity entity, String contentType, Type responseClass) {
        sendEntityRequest(HttpMethod.DELETE, url, entity, contentType,
                responseClass);
    }

    /**
     * 创建HttpEntity
     *
     * @param entity entity
     */
    public HttpEntity createStringEntity(String entity) throws UnsupportedEncodingException {
        // Logs the body, encodes it as UTF-8 and tags the entity with this instance's current
        // contentType, so call setContentType first if another type is wanted.
        logDebug("请求参数：" + entity);
        StringEntity stringEntity = new StringEntity(entity, "utf-8");
        stringEntity.setContentType(contentType);
        return stringEntity;
    }

    /**
     * 当请求完成时的回调函数，请设置该回调，在回调方法中获取服务器返回的对象 该回调无法取消
     *
     * @param resultCallback 结果回调
     */
    public void setResultCallback(ResultCallback<T> resultCallback) {
        // Replaces any earlier callback; a result goes to whichever callback is set when its
        // posted Runnable runs.
        this.resultCallback = resultCallback;
    }

    /* 设置全局的toast提示 */
    public static void setGlobalToastCallback(ToastCallback toastCallback) {
        // Applies to the toasts of every instance.
        HttpRequest.globalToastCallback = toastCallback;
    }

    public static ToastCallback getGlobalToastCallback() {
        return globalToastCallback;
    }

    public void setToastEnabled(boolean enabled) {
        // When false, showToast never shows a message, though result callbacks still fire.
        this.toastEnabled = enabled;
    }

    /**
     * 设置是否自行解析返回的json数据，设置成true向服务器请求以字符串的形式返回并请在callback中进行解析
     *
     * @param rawResponse 是否自行解析返回的json数据
     */
    public void setRawResponse(boolean rawResponse) {
        this.rawResponse = rawResponse;
    }

    protected void showErrorToast(final int errorCode, final int resId) {
        // If context is null, getStringById returns null and showToast then skips the toast
        // because the message is empty.
        showToast(errorCode, getStringById(resId));
    }

    protected void showToast(final int code, final String msg) {
        // The work is posted to mainHandler because a Toast needs a looper thread, while
        // handleSuccess and handleFailure run on plain worker threads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean canShowToast = true;
                if (globalToastCallback != null) {
                    // A callback that returns true for this code suppresses the toast.
                    canShowToast = !globalToastCallback.shouldShowToast(code);
                    logDebug("StaticToastCallback.showToast " + canShowToast + " " + code);
                }
                if (toastCallback != null) {
                    // When set, the instance callback overrides the global verdict: for example,
                    // global false and instance true leaves canShowToast false, so nothing is
                    // shown.
                    canShowToast = !toastCallback.shouldShowToast(code);
                    logDebug("ToastCallback.showToast " + canShowToast + " " + code);
                }
                // All four checks must pass; an empty message, a null context or disabled toasts
                // each skip showing.
                if (canShowToast && toastEnabled && !TextUtils.isEmpty(msg)
                        && context != null) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * Returns null without a context; callers pass that on as the error message or toast text.
     */
    protected String getStringById(int id) {
        if (context != null) {
            return context.getString(id);
        }
        return null;
    }

    protected void logDebug(String msg) {
        // Logs only when DateFormats.DEBUG is set; null messages are skipped.
        if (DateFormats.DEBUG && msg != null) {
            // 设置正式版本不显示提示信息
            Log.d("API", msg);
        }

    }

    protected void logError(String msg) {
        // Same gating as logDebug, but at error level.
        if (DateFormats.DEBUG && msg != null) {
            // 设置正式版本不显示提示信息
            Log.e("API", msg);
        }

    }

    /**
     * 解析返回Rest API请求地址
     *
     * @param url 请求地址
     * @return 最终的请求地址
     */
    private String buildUrl(String url) {
        // 判断请求地址
        final String baseUrl = keyNames.get("url");
        // Relative paths get the static base URL as a prefix; absolute http or https URLs are kept
        // as given.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (TextUtils.isEmpty(baseUrl)) {
                // With no base URL set, a relative request cannot be resolved, so an exception
                // with a localized message is thrown to the caller of the send method.
                throw new NullPointerException(context.getResources().getString(R.string.label_start_set_service_address));
            }
            url = baseUrl + url;
        }
        // 排除http则拼接，否则不处理避免下面重复处理
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // 判断/的位置
            String head = url.substring(0, url.indexOf("//") + 2);
            // Doubled slashes are collapsed only after the scheme, so the scheme's own //
            // survives; for example, a base ending in / plus a path starting with / gives a tail
            // of host/api//list/, which becomes host/api/list/.
            String tail = url
                    .substring(url.indexOf("//") + 2)
                    .replace("//", "/");
            logDebug("end url:" + head + tail);
            // 判断是否结尾的/
            if (tail.endsWith("/") && !tail.endsWith("users/")) {
                // A trailing slash is dropped unless the path ends in users/; continuing the
                // example, host/api/list/ becomes host/api/list.
                tail = tail.substring(0, tail.lastIndexOf("/"));
            }
            url = head + tail;
        }
        /* 判断请求地址 */
        if (url.startsWith("https://")) {
            try {
                // Every https request installs the factory from SslFactoryProvider on the shared
                // client; any exception is printed and the request continues with whatever factory
                // the client already had.
                this.setSslSocketFactory(SslFactoryProvider
                        .getSslSocketFactory());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logDebug("请求url：" + url);
        return url;
    }

    /**
     * 转换对象对应的json字符串
     */
    private HttpEntity toJsonEntity(Object object) throws UnsupportedEncodingException {
        // Reuses createStringEntity, so the JSON body gets UTF-8 encoding and the current
        // contentType.
        String entity = JsonUtils.toJson(object);
        return createStringEntity(entity);
    }

    /**
     * 发送HttpEntity请求
     */
    private void sendEntityRequest(HttpMethod httpMethod, String url,
                                   HttpEntity entity, String contentType, Type responseClass) {
        // Content-Type is a header on the static client, so the type set by the last request sent
        // from any instance also applies to later requests until a params request removes it.
        setContentType(contentType);
        logDebug("请求方式：" + httpMethod.name());
        // The type must be set before the request reaches the client, since onSuccess throws if it
        // is still null.
        responseHandler.setResponseType(responseClass);
        // If buildUrl throws because no base URL is set, the exception leaves this method and
        // nothing is sent.
        url = buildUrl(url);
        String token = YodooApplication.getInstance().getIdentityUsername();
        // The token header is written only when a token is known.
        if (!TextUtils.isEmpty(token)) {
            httpClient.addHeader("token", token);
        }
        int languageType = PreferenceHelper.getInstance(context).getInt("language_type", 0);
        // A preference value of 2 selects English; any other value, including the default 0,
        // selects Chinese.
        String language = languageType == 2 ? "en" : "zh";
        httpClient.addHeader("fkbLanguage", language);
        logDebug("header：add token=" + token);
        // The same token and language are also packed with device data into a JSON string, sent as
        // the header named header.
        String headerJson = buildHeaderJson(token, language);
        logError("headJson=====" + headerJson);
        httpClient.addHeader("header", headerJson);
        // Each case hands the entity and the explicit contentType to the client together with this
        // instance's handler.
        switch (httpMethod) {
            case POST:
                httpClient.post(context, url, entity, contentType,
                        responseHandler);
                break;
            case PUT:
                httpClient.put(context, url, entity, contentType, responseHandler);
                break;
            case GET:
                httpClient.get(context, url, entity, contentType, responseHandler);
                break;
            case DELETE:
                httpClient.delete(context, url, entity, contentType,
                        responseHandler);
                break;
            default:
                break;
        }
    }

    /**
     * 发送RequestParams请求
     */
    private void sendParamsRequest(HttpMethod httpMethod, String url,
                                   RequestParams params, Type responseClass) {
        logDebug("请求参数：" + params.toString());
        logDebug("请求方式：" + httpMethod.name());
        // Same preparation as sendEntityRequest, except that Content-Type is removed instead of
        // set.
        responseHandler.setResponseType(responseClass);
        url = buildUrl(url);
        // Form bodies carry their own Content-Type; drop the client-wide one so it is not overridden.
        httpClient.removeHeader("Content-Type");
        String token = YodooApplication.getInstance().getIdentityUsername();
        // Unlike sendEntityRequest, the token is logged only when it is present.
        if (!TextUtils.isEmpty(token)) {
            httpClient.addHeader("token", token);
            logDebug("header：add token=" + token);
        }
        int languageType = PreferenceHelper.getInstance(context).getInt("language_type", 0);
        String language = languageType == 2 ? "en" : "zh";
        httpClient.addHeader("fkbLanguage", language);
        String headerJson = buildHeaderJson(token, language);
        logError("headJson=====" + headerJson);
        httpClient.addHeader("header", headerJson);
        switch (httpMethod) {
            case POST:
                httpClient.post(context, url, params, responseHandler);
                break;
            case PUT:
                httpClient.put(context, url, params, responseHandler);
                break;
            case GET:
                httpClient.get(context, url, params, responseHandler);
                break;
            case DELETE:
                // The client's delete overload with parameters also takes a header array; null is
                // passed here so only the client-wide headers are sent.
                httpClient.delete(context, url, null, params, responseHandler);
                break;
            default:
                break;
        }
    }

    /**
     * 解析服务器返回的原始json并返回回调
     *
     * @param response response
     */
    private void handleRawResponse(String response) {
        // Raw mode hands the body to the callback unchanged; the unchecked cast relies on
        // handleSuccess having required a String.class response type.
        if (response != null) {
            try {
                // 通知用户
                notifySuccess((T) response);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorToast(1280, R.string.quanotec_toast_net_exception);
                notifyError(1280, e.getMessage());
            }

        } else {
            logDebug("no response");
            // A null body is reported with code 1280 and no toast.
            notifyError(1280, "no response");
        }
    }

    /**
     * 解析服务器返回的json
     *
     * @param response response
     * @param type     type
     */
    private void parseResponse(String response, Type type) {
        // Empty or null bodies are reported as code 1280 without a toast.
        if (TextUtils.isEmpty(response)) {
            logDebug("no response");
            notifyError(1280, "no response");
            return;
        }
        try {
            // Gson checks the shape first: a root that is not an object goes to the else branch
            // with code 1280, and malformed JSON throws into the catch block.
            JsonElement rootElement = new JsonParser().parse(response);
            //满足格式要求
            if (rootElement.isJsonObject()) {
                JSONObject jsonObject = new JSONObject(response);
                // Success is read from the boolean under the result key when the reply contains
                // it; otherwise the integer under the code key is compared with successCode, so
                // code 200 with the default counts as success. A missing code field throws into
                // the catch block.
                String resultKey = keyNames.get("result");
                // 判断请求是否成功
                boolean flag2 = jsonObject.has(resultKey)
                        ? jsonObject.getBoolean(resultKey) : jsonObject.getInt(keyNames
                        .get("code")) == successCode;
                if (flag2) {
                    // 通知gson解析内容
                    if (!keyNames.containsKey("content")) {
                        // Without a content key this exception goes to the catch block below, so
                        // the caller gets code 1280 and a network toast rather than a crash.
                        throw new NullPointerException("请设置返回内容的keyName，请调用putContentKey(String content)");
                    }
                    String contentKey = keyNames.get("content");
                    // The content field is read as a string; a String target receives it as is,
                    // and any other type is produced from it by JsonUtils.
                    String content = jsonObject.getString(contentKey);
                    Object obj = content;
                    if (!type.equals(String.class)) {
                        obj = JsonUtils.fromJson(content, type);
                    }
                    // 通知用户
                    if (obj != null) {
                        notifySuccess((T) obj);
                    } else {
                        // A null parse result is reported as 1280 with the text from
                        // ErrorMessages.
                        notifyError(1280, ErrorMessages.getMessage(1280));
                        showErrorToast(1280, R.string.quanotec_toast_unknown_exception);
                    }
                } else {
                    String responseMessage;
                    // 请求失败
                    if (!keyNames.containsKey("code")) {
                        throw new NullPointerException("请设置错误码的keyName，请调用putErrorCodeKey(String code)");
                    }
                    // The failure code is read from the configured key, but the message always
                    // comes from the fixed key msg; a missing msg field throws into the catch
                    // block.
                    int code = jsonObject.getInt(keyNames.get("code"));
                    responseMessage = jsonObject.getString("msg");
                    // The toast text falls back from the server message to ErrorMessages for that
                    // code, then to the generic unknown-error string; the callback gets the server
                    // or ErrorMessages text, which can be empty when neither has any.
                    if (!TextUtils.isEmpty(responseMessage)) {
                        showToast(code, responseMessage);
                    } else {
                        responseMessage = ErrorMessages.getMessage(code);
                        if (!TextUtils.isEmpty(responseMessage)) {
                            showToast(code, responseMessage);
                        } else {
                            showErrorToast(code, R.string.quanotec_toast_unknown_exception);
                        }
                    }
                    logDebug("code：" + code);
                    notifyError(code, responseMessage);
                }
            } else {
                notifyError(1280, "no response");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while parsing, including missing keys and malformed JSON, reports 1280
            // with the exception's message.
            showErrorToast(1280, R.string.quanotec_toast_net_exception);
            notifyError(1280, e.getMessage());
        }
    }

    /**
     * 服务器数据下载完成时调用
     *
     * @param statusCode statusCode
     * @param headers    headers
     * @param response   response
     * @param type       type
     */
    private void handleSuccess(int statusCode, Header[] headers, String response, Type type) {
        try {
            // headers is iterated without a null check; a null array throws here and is reported
            // through the catch block as json error.
            for (Header header : headers) {
                logDebug(String.valueOf(header));
            }
            if (TextUtils.isEmpty(response)) {
                // An empty body counts as an error even with an HTTP success status, and the HTTP
                // status is passed on as the error code.
                notifyError(statusCode, getStringById(R.string.quanotec_toast_net_exception));
                showErrorToast(statusCode, R.string.quanotec_toast_net_exception);
                return;
            }
            logDebug("response：" + response);
            logDebug("type：" + type);
            // This statusCode is read from the JSON body and is separate from the HTTP status
            // passed in.
            final int jsonStatus = JsonUtils.getInt(response, "statusCode");
            logDebug("statusCode：" + jsonStatus);
            // token失效，需要重新登录
            if (jsonStatus == 90001) {
                // reLogin runs on the context's main looper because it shows toasts and starts an
                // activity; in this branch neither success nor error reaches the result callback.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reLogin(jsonStatus);
                    }
                });
            } else {
                if (rawResponse) {
                    if (!type.equals(String.class)) {
                        // Thrown inside the try, so a type other than String.class turns into a
                        // toast and a json error callback rather than an uncaught exception on the
                        // thread.
                        throw new IllegalStateException("IllegalStateException，type it should be String.class");
                    }
                    handleRawResponse(response);
                } else {
                    parseResponse(response, type);
                }
            }
        } catch (Exception e) {
            // Covers anything thrown before parseResponse takes over; parseResponse has its own
            // catch.
            e.printStackTrace();
            showErrorToast(statusCode, R.string.quanotec_toast_net_exception);
            notifyError(statusCode, "json error");
        }

    }

    /**
     * 服务器发生错误时调用
     *
     * @param statusCode    statusCode
     * @param headers       headers
     * @param errorResponse errorResponse
     * @param e             e
     */
    private void handleFailure(int statusCode, Header[] headers, String errorResponse,
                               Throwable e) {
        if (headers != null) {
            for (Header header : headers) {
                logDebug(String.valueOf(header));
            }
        }
        logDebug("statusCode:" + statusCode);
        // Status 408 is treated as a connect timeout and reported before any body handling.
        if (statusCode == 408) {
            // 连接超时
            notifyError(statusCode, getStringById(R.string.quanotec_toast_net_connect_timeout));
            showErrorToast(statusCode, R.string.quanotec_toast_net_connect_timeout);
            return;
        }
        // The body is examined only when there is both a body and an exception; otherwise the
        // generic network message is used.
        if (!TextUtils.isEmpty(errorResponse) && e != null) {
            // 网络错误
            logDebug("error:" + e.getLocalizedMessage());
            String msg = e.getMessage();
            logDebug("message:" + msg);
            logDebug("errorResponse:" + errorResponse);
            try {
                // For a JSON object the message comes from its error field. A JSON array passes
                // this check but cannot be built as a JSONObject, and a missing error field also
                // throws, so both cases end in the catch block with the exception's message.
                JsonElement element = new JsonParser().parse(errorResponse);
                if (element.isJsonObject() || element.isJsonArray()) {
                    JSONObject jsonObject = new JSONObject(errorResponse);
                    msg = jsonObject.getString("error");
                    notifyError(statusCode, msg);
                    showToast(statusCode, msg);
                } else {
                    // Bodies that parse but are neither objects nor arrays are shown and reported
                    // word for word.
                    notifyError(statusCode, errorResponse);
                    showToast(statusCode, errorResponse);
                }
            } catch (Exception e1) {
                // Falls back to the Throwable's message, or to the generic string if that is
                // empty; the callback still receives msg, which may be null.
                if (!TextUtils.isEmpty(msg)) {
                    showToast(statusCode, msg);
                } else {
                    showErrorToast(statusCode, R.string.quanotec_toast_net_exception);
                }
                notifyError(statusCode, msg);
            }

        } else {
            notifyError(statusCode, getStringById(R.string.quanotec_toast_net_exception));
            showErrorToast(statusCode, R.string.quanotec_toast_net_exception);
        }

    }

    /**
     * 请求成功返回的结果
     *
     * @param response response
     */
    private void notifySuccess(final T response) {
        // Delivered through mainHandler, so the callback runs on that looper even though parsing
        // happens on a worker thread; with no callback set, the result is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess2(response);
                }
            }
        });
    }

    /**
     * 请求失败返回的错误
     *
     * @param errorCode errorCode
     * @param errorMsg  errorMsg
     */
    private void notifyError(final int errorCode, final String errorMsg) {
        // Delivered the same way as notifySuccess; an error that arrives while no callback is set
        // is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onError2(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 当请求重试次数
     *
     * @param retryNo retryNo
     */
    private void notifyRetry(final int retryNo) {
        // Unlike progress updates, these lifecycle calls run directly on the thread that invokes
        // the ResponseHandler callback, without posting.
        if (progressCallback != null) {
            progressCallback.onRetry2(retryNo);
        }
    }

    /**
     * 当开始执行请求的时候调用
     */
    private void notifyStart() {
        if (progressCallback != null) {
            progressCallback.onStart2();
        }
    }

    /**
     * 当取消执行请求的时候调用
     */

    private void cancel() {
        // Reached from ResponseHandler.onCancel.
        if (progressCallback != null) {
            progressCallback.onCancel2();
        }
    }

    /**
     * 当请求执行结束的时候调用
     */
    private void notifyFinish() {
        if (progressCallback != null) {
            progressCallback.onFinish2();
        }
    }

    /**
     * 当请求执行开始上传和下载的时候调用
     *
     * @param bytesWritten   已经上传/下载的数据
     * @param totalSize      数据总大小
     * @param currentProcess 当前完成百分比
     */
    private void notifyProgress(final long bytesWritten, final long totalSize,
                                final long currentProcess) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onProgress2(bytesWritten, totalSize,
                            currentProcess);
                }
            }
        });
    }

    /**
     * 当请求执行开始上传和下载的时候调用
     *
     * @param bytesWritten 已经上传/下载的数据
     * @param totalSize    数据总大小
     */
    private void handleProgress(final long bytesWritten, final long totalSize) {
        // Each progress event starts its own thread, so updates may reach the listener out of
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The percentage is computed in double and truncated, so 512 of 2048 bytes gives
                // 25; a totalSize of 0 makes the result non-finite, and the int cast turns it into
                // 0 or Integer.MAX_VALUE.
                int currentProcess = (int) ((1.0 * bytesWritten / totalSize) * 100);
                logDebug(bytesWritten + " / " + totalSize);
                notifyProgress(bytesWritten, totalSize, currentProcess);
            }
        }).start();
    }

    /**
     * 重新登录
     *
     * @param statusCode statusCode
     */
    private void reLogin(int statusCode) {
        // When the app is in the background, only the stored password is cleared and no activity
        // is started.
        if (!AppUtils2.isRunningForeground(context)) {
            YodooApplication.getInstance().setPassword(null);
            return;
        } else {
            try {
                // Clearing the user and logging out are tried together; any exception is printed
                // and the rest of reLogin still runs.
                UserController.getInstance().setUser((User) null);
                UserController.getInstance().logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logDebug("reLogin：token失效，重新登录");
        ActivityManager tasks = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        tasks.getRunningTasks(1);
        // LoginActivity is started only when it is not already the top activity, so repeated 90001
        // replies do not stack login screens.
        boolean loginIsTop = LoginActivity.class.getName().equals(
                ActivityUtils2.getTopActivityName(context));
        logError("httpRequest loginIsTop===" + loginIsTop);
        if (!loginIsTop) {
            try {
                // Any exception from MainActivity.instance here, including a null instance, is
                // ignored.
                MainActivity.instance.cancelConflictState();
            } catch (Exception e) {
            }
            String error = ErrorMessages.getMessage(statusCode);
            // The error toast appears only when the application reports that it is not logged in.
            if (!YodooApplication.getInstance().getLoggedIn()) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * 创建headerjosn
     */
    private String buildHeaderJson(String token, String language) {
        String headerJson = null;
        try {

            JSONObject jsonObject = new JSONObject();
            Device device = AppUtils2.getDevice(context);
            String clientId = device.getDeviceID();
            // When the device reports no ID, the Android ID joined with Build.SERIAL is used
            // instead; either way the value is encrypted before it is put in the JSON.
            if (TextUtils.isEmpty(clientId)) {
                clientId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + Build.SERIAL;
            }
            jsonObject.put("clientId", EncryptUtils.encrypt(clientId));
            jsonObject.put("version", "1.2.2");
            jsonObject.put("token", token);
            jsonObject.put("appType", "Android");

            jsonObject.put("lang", language);
            jsonObject.put("osVersion", device.getSystemVersion());
            jsonObject.put("deviceType", device.getDeviceName());
            jsonObject.put("deviceToken", YodooApplication.getInstance()
                    .getPushDeviceId());
            headerJson = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any exception this returns null.
        return headerJson;
    }

    /**
     * 设置服务器返回的成功状态码
     *
     * @param successCode successCode
     */
    public static void setSuccessCode(int successCode) {
        // Affects the success check of every instance from the next reply parsed.
        HttpRequest.successCode = successCode;
    }

    /**
     * 设置Rest API请求地址
     *
     * @param url url
     */
    public static void setServiceUrl(String url) {
        // buildUrl uses this as the prefix for relative paths.
        keyNames.put("url", url);
    }

    /**
     * 设置返回结果的键
     *
     * @param resultKey resultKey
     */
    public static void setResultKey(String resultKey) {
        // When a reply contains this key, its boolean decides success in place of the code
        // comparison.
        keyNames.put("result", resultKey);
    }

    /**
     * 设置返回内容的键
     *
     * @param contentKey contentKey
     */
    public static void setContentKey(String contentKey) {
        // Required: parseResponse throws into its catch block when no content key has been stored.
        keyNames.put("content", contentKey);
    }

    /**
     * 设置返回错误码的键
     *
     * @param errorCodeKey errorCodeKey
     */
    public static void setErrorCodeKey(String errorCodeKey) {
        // Read both for the success comparison and as the failure code.
        keyNames.put("code", errorCodeKey);
    }

    /**
     * 设置Rest API接口参数的键值
     *
     * @param url          url
     * @param resultKey    resultKey
     * @param contentKey   contentKey
     * @param errorCodeKey errorCodeKey
     */
    public static void setKeyNames(String url, String resultKey,
                                   String contentKey, String errorCodeKey) {
        setServiceUrl(url);
        setResultKey(resultKey);
        setContentKey(contentKey);
        setErrorCodeKey(errorCodeKey);
    }

    /**
     * 设置Rest API接口参数的键值，不设置返回结果的键
     *
     * @param url          url
     * @param contentKey   contentKey
     * @param errorCodeKey errorCodeKey
     */
    public static void setKeyNames(String url, String contentKey,
                                   String errorCodeKey) {
        // Stores a null result key, so the key exists in the map but holds no name.
        setKeyNames(url, null, contentKey, errorCodeKey);
    }

    /**
     * Adapts the library's text callbacks to this request: lifecycle and retry events go straight
     * to the progress listener, progress events to handleProgress, and success or failure bodies
     * to handleSuccess or handleFailure on new threads, so parsing does not run on the library's
     * callback thread.
     */
    private class ResponseHandler extends TextHttpResponseHandler {

        /**
         * Target type for parsing; each send call sets it before the request starts.
         */
        private Type type;

        @Override
        public void onStart() {
            super.onStart();
            notifyStart();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            HttpRequest.this.cancel();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            notifyFinish();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            handleProgress(bytesWritten, totalSize);
        }

        @Override
        public void onRetry(int retryNo) {
            super.onRetry(retryNo);
            notifyRetry(retryNo);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final String response) {
            // A missing type fails at once on the callback thread, before any handling.
            if (type == null) {
                throw new NullPointerException("Please set type!");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleSuccess(statusCode, headers, response, type);
                }
            }).start();

        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,
                              final String errorResponse, final Throwable error) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleFailure(statusCode, headers, errorResponse, error);
                }
            }).start();
        }

        public void setResponseType(Type type) {
            this.type = type;
        }
    }

    /**
     * 进度回调函数接口，目前支持开始、取消、重试、进度、完成状态
     */
    public interface RequestListener {

        /**
         * 当开始执行请求的时候调用
         */
        void onStart2();

        /**
         * 当请求发生重试
         */
        void onRetry2(int retryNo);

        /**
         * 当请求执行开始上传和下载的时候调用
         */
        void onProgress2(long bytesWritten, long totalSize, long currentProcess);

        /**
         * 当取消执行请求的时候调用
         */
        void onCancel2();

        /**
         * 当请求执行结束的时候调用
         */
        void onFinish2();

    }

    /**
     * 结果回调函数接口，目前支持成功和错误两种状态
     */
    public interface ResultCallback<T> {
        /**
         * 请求成功调用
         */
        void onSuccess2(T t);

        /**
         * 请求失败调用
         *
         * @param errorCode 错误码
         * @param errorMsg  错误信息
         */
        void onError2(int errorCode, String errorMsg);
    }

    /**
     * Returning true for a code suppresses the toast for it, because showToast negates the answer.
     */
    public interface ToastCallback {
        boolean shouldShowToast(int errorCode);
    }
}
