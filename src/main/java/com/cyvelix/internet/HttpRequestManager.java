/*
 * Sends the SDK's HTTP calls through one shared OkHttp client. Results go back either to
 * HttpRequestCallBack objects or, for chat uploads, as SocketConnectMessage events on the default
 * EventBus. Each public request method only picks an endpoint from NewSDKInterface. GET calls get
 * the common query string from HttpRequestParams appended, while POST and multipart calls get the
 * common form fields merged in by map2Params. getInstance must run before any request method,
 * because it creates the static client that every call enqueues on, and all results arrive
 * asynchronously on OkHttp's callback threads.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.text.TextUtils;

import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;
import com.cyvelix.internet.subscriber.Subscriber;
import com.cyvelix.utils.MD5Utils;
import com.cyvelix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.support.event.EventBus;
import org.support.okhttp.Call;
import org.support.okhttp.Callback;
import org.support.okhttp.FormBody;
import org.support.okhttp.Headers;
import org.support.okhttp.MediaType;
import org.support.okhttp.MultipartBody;
import org.support.okhttp.OkHttpClient;
import org.support.okhttp.Request;
import org.support.okhttp.RequestBody;
import org.support.okhttp.Response;
import org.support.okhttp.logging.HttpLoggingInterceptor;
import org.support.v4.util.ArrayMap;

/**
 * <pre>
 * desc   : 网络请求管理类
 * </pre>
 */
public class HttpRequestManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile HttpRequestManager httpRequestManager;
    /**
     * Created together with the singleton and shared by every request; it is static, so
     * releaseResource can drop it along with the instance.
     */
    private static OkHttpClient okHttpClient;

    private HttpRequestManager() {

    }

    /**
     * The context is used only when the client is first built, for HttpInterceptor; later calls
     * ignore it and return the existing instance.
     */
    public static HttpRequestManager getInstance(Context context) {
        if (httpRequestManager == null) {
            synchronized (HttpRequestManager.class) {
                if (httpRequestManager == null) {
                    // The logging interceptor is set to NONE, so it logs nothing; the network
                    // interceptor wraps every request that goes out.
                    okHttpClient = new OkHttpClient.Builder().
                            addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                            .addNetworkInterceptor(new HttpInterceptor(context))
                            .build();
                    httpRequestManager = new HttpRequestManager();
                }
            }
        }
        return httpRequestManager;
    }

    /**
     * Clears both statics, so the next getInstance builds a fresh client; calling a request method
     * after this and before getInstance would dereference a null client.
     */
    public static void releaseResource() {
        okHttpClient = null;
        httpRequestManager = null;
    }

    public void sendCreateTicketRequest(Context context, Map<String, String> params, HttpRequestCallBack callback) {
        sendPostRequest(context, NewSDKInterface.createOrder(context), params, callback);
    }

    public void sendReplyTicketRequest(Context context, Map<String, String> params, HttpRequestCallBack callback) {
        sendPostRequest(context, NewSDKInterface.replyOrder(context), params, callback);
    }

    public void sendGetTicketReplyDetailRequest(Context context, String ticketId, int page, int count, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderReplyDetail(ticketId, page, count, context), callback);
    }

    public void sendGetTicketCategoriesListRequest(Context context, int page, int count, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderCategoriesList(context, page, count), callback);
    }

    public void sendSearchDocumentRequest(Context context, String q, HttpRequestCallBack callback) {
        // The query is URL-encoded before it is placed in the path, so a space in q becomes '+'.
        sendGetRequest(context, NewSDKInterface.getSearchDocument(URLEncoder.encode(q), context), callback);
    }

    public void sendGetTicketForumListRequest(Context context, int volumeId, int page, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderForumsList(context, volumeId, page), callback);
    }

    public void sendGetTicketForumByIDRequest(Context context, String fid, int page, int count, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderForumsById(fid, page, count, context), callback);
    }

    public void sendGetTicketPostListRequest(Context context, int volumeID, int page, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getAllPostsList(context, volumeID, page), callback);
    }

    public void sendGetTicketPostByIDRequest(Context context, String tid, int page, int count, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderPostById(tid, page, count, context), callback);
    }

    public void sendGetPostDetailRequest(Context context, String tid, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getPostDetail(tid, context), callback);
    }

    public void sendGetTicketListRequest(Context context, int userbind, int page, Subscriber subscriber) {
        // The Subscriber is passed where an HttpRequestCallBack is expected, so it receives the
        // same onStart, onSuccess and onFailure calls.
        sendGetRequest(context, NewSDKInterface.getOrderList(context, userbind, page), subscriber);
    }

    public void sendGetTicketAttributeRequest(Context context, String locale, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getOrderAttribute(context, locale), callback);
    }


    public void sendInitIMUserRequest(Context context, Map<String, String> params, HttpRequestCallBack callback) {
        sendPostRequest(context, NewSDKInterface.getInitIMUserApi(context), params, callback);
    }

    public void sendInitUserInfoRequest(Context context, HttpRequestCallBack callback) {
        // A null map makes map2Params send only the common post fields from HttpRequestParams.
        sendPostRequest(context, NewSDKInterface.getInitTicketUserApi(context), null, callback);
    }

    public void sendSavePushTokenRequest(Context context, HttpRequestCallBack callback) {
        sendPostRequest(context, NewSDKInterface.saveToken(context), null, callback);
    }

    public void sendDeletePushTokenRequest(Context context, HttpRequestCallBack callback) {
        sendPostRequest(context, NewSDKInterface.deleteToken(context), null, callback);
    }

    public void sendGetCustomFieldRequest(final Context context, final HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getCustomerField(context), callback);
    }

    public void uploadAttachment(Context context, File file, HttpRequestCallBack callback) {
        // With no caller fields, the multipart form carries just the common fields next to the
        // file part named "upload".
        Param[] params = map2Params(null, context);
        // Unlike the chat uploads, the result goes to the callback through deliveryResult rather
        // than as an EventBus message.
        deliveryResult(buildMultipartFormRequest(NewSDKInterface.uploadAttachment(context),
                "upload", file,
                params), callback);
    }

    public void IMImageUploadAttachment(final Context context, final File file, final Upload upload, final String tag) {
        // Image uploads use the form field "filename" and, on success, cache a copy of the file
        // locally (see deliveryUploadResult).
        buildUploadAttachmentRequest(context, NewSDKInterface.getUploadAttachmentAPI(context), "filename", file, upload, tag);
    }

    public void IMVoiceUploadAttachment(Context context, final File file, final String tag) {
        Param[] param = map2Params(null, context);
        Request request = buildMultipartFormRequest(NewSDKInterface.getUploadAttachmentAPI(context), "filename", file,
                param);
        // A failure posts an event carrying only the tag, so the caller of a voice upload
        // learns that it failed.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("upload_tag", tag);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(2100);
                    message.setObject(jsonObject.toString());
                    EventBus.getDefault().post(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole response JSON is forwarded with upload_tag added; if the body is
                    // not JSON, the exception is only printed and no event is posted.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.put("upload_tag", tag);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(2100);
                    message.setObject(jsonObject.toString());
                    EventBus.getDefault().post(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * The file is written to destFileDir/destFileName, and the callback receives only
     * destFileName, not the full path.
     */
    public void downloadFile(String url, final String destFileDir, final String destFileName, final FileDownLoadCallBack fileDownLoadCallBack) {
        Request request = new Request.Builder().url(url).build();
        // Failures are dropped here, unlike the uploads, which post a failure event.
        // fileDownLoadCallBack is called only after the whole body has been written and flushed.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(destFileDir, destFileName);
                    // Missing parent folders are created first; an existing file is truncated by
                    // the FileOutputStream, not appended to.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the body.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    if (fileDownLoadCallBack != null) {
                        fileDownLoadCallBack.onResult(destFileName);
                    }
                } catch (Exception e) {
                    // Any I/O error skips the callback, so the caller is not told about a partial
                    // or failed download.
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (fos != null) {
                            fos.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    public void sendGetIMUnReadMessageCount(Context context, int unixTime, int duration, HttpRequestCallBack callback) {
        sendGetRequest(context, NewSDKInterface.getImMessageCount(context, unixTime, duration), callback);
    }

    /**
     * Each param becomes its own form-data part, followed by an optional file part whose content
     * type is guessed from the file name.
     */
    private Request buildMultipartFormRequest(String url, String key, File file,
                                              Param[] params) {
        params = validateParam(params);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Param param : params) {
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + param.key + "\""),
                    RequestBody.create(null, param.value));
        }
        // A null file yields a form with only the text fields.
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            String filename = file.getName();
            String contentType = guessMimeType(filename);

            RequestBody body = RequestBody.create(MediaType.parse(contentType), file);

            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name= " + key + ";  filename=\"" + filename + "\""),
                    body);
        }

        RequestBody requestBody = builder.build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
     * appended so that a sibling such as /images2/x is not accepted as being inside /images.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Turns null into an empty array so the part loop in buildMultipartFormRequest runs zero
     * times.
     */
    private Param[] validateParam(Param[] params) {
        if (params == null)
            return new Param[0];
        else return params;
    }

    /**
     * Looks the name up in the JDK's file-name map; an extension the map does not know falls back
     * to application/octet-stream.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    private void sendPostRequest(Context context, String url, Map<String, String> params, HttpRequestCallBack callback) {
        deliveryResult(
                buildPostRequest(url,
                        map2Params(params, context)), callback);
    }

    /**
     * When a map is given, the common fields are written into the caller's own map, and on a key
     * clash the common value replaces the caller's value. The array order follows that map's
     * iteration order.
     */
    private Param[] map2Params(Map<String, String> params, Context context) {
        if (params == null) {
            params = new ArrayMap<>();
        }

        params.putAll(HttpRequestParams.getPostParams(context));

        Param[] paramsArr = new Param[params.size()];
        int index = 0;
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            paramsArr[index] = new Param(entry.getKey(), entry.getValue());
            index++;
        }
        return paramsArr;
    }

    /**
     * Builds a form-encoded POST body; a null array gives an empty form.
     */
    private Request buildPostRequest(String url, Param[] params) {
        if (params == null) {
            params = new Param[0];
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        RequestBody requestBody = builder.build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }


    private void sendGetRequest(Context context, String url, HttpRequestCallBack callback) {
        // The common query string is joined with '&', so it extends the query part that the
        // endpoint URL already carries.
        url = url + "&" + HttpRequestParams.getCommunalParams(context);
        //把公共参数添加到底层
        Request request = new Request.Builder()
                .url(url)
                .build();
        deliveryResult(request, callback);
    }

    /**
     * onStart runs on the calling thread before the request is queued. onFailure and onSuccess run
     * later on OkHttp's thread, so a callback that touches UI must switch threads itself.
     */
    private void deliveryResult(Request request, final HttpRequestCallBack callback) {
        if (callback != null) {
            callback.onStart();
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Only the exception message is passed on, and it may be null.
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // onResponse is reached for any HTTP status, so error responses also arrive
                    // through onSuccess with their body text.
                    callback.onSuccess(response.body().string());
                }
            }
        });
    }

    /**
     * Image counterpart of IMVoiceUploadAttachment: same multipart form, but the result is handled
     * by deliveryUploadResult.
     */
    private void buildUploadAttachmentRequest(Context context, String url, String key, File file, Upload image, String tag) {
        Param[] param = map2Params(null, context);

        Request request = buildMultipartFormRequest(url, key, file, param);
        deliveryUploadResult(file, request, image, tag);
    }

    /**
     * Posts a SocketConnectMessage with status 1600 in both outcomes; on failure the object is
     * just {"upload_tag": tag}.
     */
    private void deliveryUploadResult(final File files, Request request, final Upload image, final String tag) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("upload_tag", tag);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(1600);
                    message.setObject(jsonObject.toString());
                    EventBus.getDefault().post(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body happens outside the try, so an IOException here propagates to
                // OkHttp and no event is posted.
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("url") && data.has("type")) {
                            String url = data.getString("url");
                            String type = data.getString("type");
                            // Goes ahead when at least one of url and type is non-empty.
                            if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(type)) {
                                if (image != null) {
                                    image.setUrl(url);
                                }
                                // The cache name is the MD5 of the returned URL plus the returned
                                // type: a URL u with type "jpg" maps to IMAGES_PATH + MD5(u) +
                                // ".jpg".
                                File newFileName = new File(FilePath.IMAGES_PATH
                                        + MD5Utils.GetMD5Code(url) + "." + type);
                                // Copies the uploaded file only when the built path still lies
                                // inside the images folder.
                                if (isInsideDirectory(new File(FilePath.IMAGES_PATH), newFileName)) {
                                    Utils.copyFile(files, newFileName);
                                }
                            }
                        }
                    }
                    // The full server JSON, tagged with upload_tag, is posted even when no data,
                    // url or type was present.
                    jsonObject.put("upload_tag", tag);
                    SocketConnectMessage message = new SocketConnectMessage();
                    message.setStatus(1600);
                    message.setObject(jsonObject.toString());
                    EventBus.getDefault().post(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
