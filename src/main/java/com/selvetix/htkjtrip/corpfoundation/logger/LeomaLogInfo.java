/*
 * Collects human-readable log entries in one process-wide instance and uploads them together as a
 * single log, or sends one-off trace messages right away. The add methods format a block of text
 * and append it to a concurrent list. toString joins the blocks in insertion order, and
 * uploadLogInfo sends that text through LogUtils with an empty title. The list is emptied only
 * after the server responds, so after a failed upload the entries remain.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按Leoma要求的格式收集并上传日志
 */

public class LeomaLogInfo {

    /**
     * Entry categories; each one carries a display label, which appears in brackets at the start
     * of a message entry and serves as the trace title.
     */
    public enum Status {
        APPSTART("应用启动"),
        ONRESUME("页面活跃"),
        ONSTOP("页面进入后台"),
        ONDESTORY("页面销毁"),
        INVOKEHANDLER("调用接口"),
        INVOKEHANDLERREPEAT("重复调用接口"),
        NETWORK("网络请求"),
        LOADFAILED("加载失败"),
        APPEXIT("应用退出"),
        NETWORKTIMEOUT("网络超时"),
        NETWORKERROR("网络异常");

        private String name;

        Status(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface onLogUploadFinish {
        void onFinish();
    }

    /**
     * Copy-on-write list, so entries can be added while toString iterates over a snapshot without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<String> logStack = new CopyOnWriteArrayList<>();

    /**
     * Creates a new SimpleDateFormat for each call, because instances of that class hold mutable
     * state and must not be shared across threads.
     */
    private String generateTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }

    private LeomaLogInfo() {
    }

    private static LeomaLogInfo instance;

    public static LeomaLogInfo getInstance() {
        if (instance == null) {
            instance = new LeomaLogInfo();
        }

        return instance;
    }

    public void addLogAtErrorLevel(String info, int responseCode, String responseContent) {
        if (TextUtils.isEmpty(responseContent)) {
            responseContent = "";
        }
        if (JsonUtils.isJson(responseContent)) {
            responseContent = JsonUtils.toJson(responseContent);
        }
        StringBuilder log = new StringBuilder();
        log.append("\n")
                .append("--------------------------------")
                .append("\n")
                .append("\n")
                .append("[接口返回异常]:")
                .append(TextUtils.isEmpty(info) ? "\n" : info + "\n")
                .append("[返回值]:")
                .append(responseCode)
                .append("\n")
                .append(TextUtils.isEmpty(responseContent) ? "" : responseContent + "\n");

        logStack.add(log.toString());
    }

    public void addLogAtExceptionLevel(String info, String stackTrace) {
        StringBuilder log = new StringBuilder();
        log.append("\n")
                .append("--------------------------------")
                .append("\n")
                .append("\n")
                .append("[程序崩溃]:")
                .append(TextUtils.isEmpty(info) ? "\n" : info + "\n")
                .append("调用栈:")
                .append("\n")
                .append(TextUtils.isEmpty(stackTrace) ? "" : stackTrace);
        logStack.add(log.toString());
    }

    public void addLogAtMessageLevel(Status status, String title, String content) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (JsonUtils.isJson(content) && !TextUtils.isEmpty(content)) {
            content = JsonUtils.toJson(content);
        }
        StringBuilder log = new StringBuilder();
        // Produces a header such as [label title] - timestamp, followed by the content on its own
        // line. With an empty title the space is left out, and with empty content the header just
        // ends in a newline. Status must not be null.
        log.append("[")
                .append(status.name)
                .append(TextUtils.isEmpty(title) ? "" : " " + title)
                .append("]")
                .append(" - ")
                .append(generateTimestamp())
                .append(TextUtils.isEmpty(content) ? "\n" : "\n" + content + "\n");
        logStack.add(log.toString());
    }

    /**
     * Bypasses the buffered list and uploads a single INFO Message log at once. The log is titled
     * with the status label, and that label also becomes the value when info is empty. The upload
     * result is ignored.
     */
    public void sendTrace(Status status, String info) {
        LogUtils.uploadLog(LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, status.toString(),
                TextUtils.isEmpty(info) ? status.toString() : info), new HttpClientCallBack() {
            @Override
            public void onFailure(String s) {

            }

            @Override
            public void onResponse(Object o) {

            }
        });
    }

    @Override
    public String toString() {
        StringBuilder detailLog = new StringBuilder();
        for (String log : logStack) {
            detailLog.append(log);
        }

        return detailLog.toString();
    }

    public void uploadLogInfo(LogInfo.Level level, LogInfo.Type type, final onLogUploadFinish callback) {
        LogInfo logInfo = LogUtils.buildLog(level, type, "", toString());
        LogUtils.uploadLog(logInfo, new HttpClientCallBack() {
            @Override
            public void onFailure(String s) {
            }

            @Override
            public void onResponse(Object o) {
                // Only a server response clears the entries and fires the callback; on failure,
                // the entries stay and the callback is not called.
                logStack.clear();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
