/*
 * Uploads one-line location status reports, each built from a status label, an optional provider
 * label and free text. A report identical to the last one uploaded is suppressed. Each report is
 * formatted twice, with and without a timestamp, and the duplicate check compares the
 * timestamp-free copy, because the stamped text changes every second.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;

import java.text.SimpleDateFormat;

/**
 * 定位问题的收集
 */

public class LocationLogInfo {
    private static LocationLogInfo instance;

    /**
     * Last report that passed the duplicate check. It is replaced before the upload starts, so
     * even after a failed upload an identical follow-up is still suppressed.
     */
    private LogInfo lastLog;

    public static LocationLogInfo getInstance() {
        if (instance == null) {
            instance = new LocationLogInfo();
        }
        return instance;
    }

    private String addLogMessage(LocationStatus status, LocationType locationType, String info) {
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        StringBuilder log = new StringBuilder();
        log.append("[")
                .append(status.name)
                .append(locationType == null ? "" : " " + locationType.toString())
                .append("]")
                .append(" - ")
                .append(generateTimestamp())
                .append(TextUtils.isEmpty(info) ? "\n" : "\n" + info);
        return log.toString();
    }

    /**
     * Same text as addLogMessage without the time part, giving a key that is shared by any two
     * reports with equal status, type and info.
     */
    private String addLogMessageWithoutTimeStamp(LocationStatus status, LocationType locationType, String info) {
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        StringBuilder log = new StringBuilder();
        log.append("[")
                .append(status.name)
                .append(locationType == null ? "" : " " + locationType.toString())
                .append("]")
                .append(TextUtils.isEmpty(info) ? "\n" : "\n" + info);
        return log.toString();
    }

    private String generateTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }

    public void uploadLocationLog(LocationStatus status, LocationType locationType, String info) {
        String value = addLogMessage(status, locationType, info);
        LogInfo logInfo = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", value);
        logInfo.setValueWithoutTimeStamp(addLogMessageWithoutTimeStamp(status, locationType, info));
        // Example: two START reports for BAIDU with the same info in a row send only the first. A
        // FAILED report in between would let the second START go out again.
        if ((lastLog == null)
                || !(lastLog.getLevel().equals(logInfo.getLevel())
                && lastLog.getTag_type().equals(logInfo.getTag_type())
                && lastLog.getValueWithoutTimeStamp().equals(logInfo.getValueWithoutTimeStamp())
                && lastLog.getTitle().equals(logInfo.getTitle()))) {
            lastLog = logInfo;
            LogUtils.uploadLog(logInfo, new HttpClientCallBack() {
                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onResponse(Object o) {

                }
            });
        }
    }

    public enum LocationStatus {
        START("定位开始"),
        FINISH("定位结束"),
        FAILED("定位失败"),
        SUCCESS("定位成功"),
        TIMEOUT("定位超时");

        private String name;

        LocationStatus(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum LocationType {
        NAVI(0), BAIDU(1), GOOGLE(2);

        private int type;

        LocationType(int type) {
            this.type = type;
        }

        /**
         * Any code other than 0 or 1, including negative values, maps to GOOGLE.
         */
        public static LocationType getLocateType(int type) {
            return type == 0 ? NAVI : type == 1 ? BAIDU : GOOGLE;
        }

        @Override
        public String toString() {
            // Picks the label by numeric code, so every code other than 0 and 1 gets the third
            // label; a null type adds no label to a report.
            return type == 0 ? "AMap" : type == 1 ? "BaiduMap" : "GoogleMap";
        }
    }
}
