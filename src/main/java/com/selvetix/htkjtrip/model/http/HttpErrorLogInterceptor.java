/*
 * An OkHttp interceptor that passes each request on unchanged and uploads a log entry when the
 * response is unsuccessful, null, timed out or failed with an exception. Exceptions are re-thrown
 * after logging. Each entry holds the status, URL, HTTP code and body text. An entry is skipped
 * when it matches the last uploaded one with the timestamp ignored, which is tracked in this
 * instance's lastLog field.
 */
package com.selvetix.htkjtrip.model.http;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class HttpErrorLogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Only the most recently uploaded entry is kept, so deduplication suppresses consecutive
     * repeats only.
     */
    private LogInfo lastLog;

    private String getMessage(Response response, String status, String requestUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(status + " ").append(requestUrl).append("]");
        // The timestamp goes into the uploaded text but not into the comparison value below, so
        // two identical failures a second apart still count as duplicates.
        sb.append(" - ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        if (response != null) {
            sb.append("\n" + response.code())
                    .append("\n" + getResponseBody(response) + "\n");
        }
        return sb.toString();
    }

    private String getMessageWithoutTimeStamp(Response response, String status, String requestUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(status + " ").append(requestUrl).append("]");
        if (response != null) {
            sb.append("\n" + response.code())
                    .append("\n" + getResponseBody(response) + "\n");
        }
        return sb.toString();
    }

    /**
     * Reads the body from a clone of the fully buffered source, so the caller can still read the
     * body afterwards. Any failure gives an empty string.
     */
    private String getResponseBody(Response response) {
        BufferedSource source = response.body().source();
        String responseBody = "";
        try {
            // Pulls the whole body into the buffer before it is cloned.
            source.request(Long.MAX_VALUE); // Request the entire body.
            Buffer buffer = source.buffer();
            Buffer bufferClone = buffer.clone();
            responseBody = bufferClone.readString(UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    /**
     * 上传日志
     */
    private void uploadLog(Response response, String status, String requestUrl) {
        String msg = getMessage(response, status, requestUrl);
        LogInfo info = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", msg);
        info.setValueWithoutTimeStamp(getMessageWithoutTimeStamp(response, status, requestUrl));
        // 去重
        if (lastLog == null || !lastLog.getLevel().equals(info.getLevel())
                || !lastLog.getTag_type().equals(info.getTag_type())
                || !lastLog.getValueWithoutTimeStamp().equals(info.getValueWithoutTimeStamp())
                || !lastLog.getTitle().equals(info.getTitle())) {
            lastLog = info;
            // The upload result is ignored either way.
            LogUtils.uploadLog(info, new HttpClientCallBack() {
                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onResponse(Object response) {
                }
            });
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = null;
        // 超时类型错误
        try {
            response = chain.proceed(request);
            // A null response is logged and then turned into a NullPointerException. The generic
            // handler below catches it and calls uploadLog again with the same arguments.
            if (response == null) {
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
                throw new NullPointerException();
            }

            // 网络错误
            if (!response.isSuccessful()) {
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            }
        } catch (SocketTimeoutException e) {
            // proceed threw before assigning a value, so response is null here, and the entry
            // holds only the status, URL and timestamp.
            uploadLog(response, LeomaLogInfo.Status.NETWORKTIMEOUT.toString(), request.url().toString());
            throw e;
        } catch (Exception e) {
            // Any other failure, including IOException, is logged as a network error and re-thrown
            // unchanged to the caller.
            uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            throw e;
        }

        return response;
    }
}
