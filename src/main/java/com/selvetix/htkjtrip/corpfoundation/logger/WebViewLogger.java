/*
 * Builds an error-level message log for a WebView problem and uploads it without waiting for a
 * result.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

/** Uploads WebView errors (e.g. page console errors) as error logs. */
public class WebViewLogger {
    private static WebViewLogger instance;

    public enum WebViewStatus {
        ConsoleMessage
    }

    public static synchronized WebViewLogger getInstance() {
        if (instance == null) {
            instance = new WebViewLogger();
        }
        return instance;
    }

    public void sendErrorLog(WebViewStatus status, String url, String message) {
        // The tag becomes "WebView_ConsoleMessage" for the only status, and the text is the URL, a
        // newline, then the message.
        LogUtils.uploadLog(LogUtils.buildLog(LogInfo.Level.ERROR, LogInfo.Type.MESSAGE,
                "WebView_" + status.name(), url + "\n" + message), null);
    }
}
