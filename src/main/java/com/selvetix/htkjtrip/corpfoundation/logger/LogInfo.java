/*
 * Serializable record of one log entry: a numeric level, five tag strings, a title, a value, and a
 * timestamp-free copy of the value used for duplicate checks. LogUtils fills it in and sends the
 * level, the joined tags, the title and the value to the server. LogUtils can also store the whole
 * object as Gson JSON, where the annotations rename the tag and title fields.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogInfo implements Serializable {

    public enum Level {
        DEBUG("DEBUG", 0),
        INFO("INFO", 1),
        WARNING("WARNING", 2),
        ERROR("ERROR", 3),
        FATAL("FATAL", 4);

        private String name;
        private int id;

        Level(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Returns the numeric id, for example "1" for INFO. LogUtils.uploadLog parses this string
         * back with Integer.parseInt, so it must stay a plain number.
         */
        @Override
        public String toString() {
            return "" + id;
        }
    }

    public enum Type {
        MESSAGE("Message"),
        EXCEPTION("Exception");

        private String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private String level;
    /**
     * Gson writes this field as tag1, and the other annotated fields become tag2, tag3, tag4 and
     * PgId; level, tag_session, value and valueWithoutTimeStamp keep their own names.
     */
    @SerializedName("tag1")
    private String tag_platform;
    private String tag_session;
    @SerializedName("tag2")
    private String tag_type;
    @SerializedName("tag3")
    private String tag_device;
    @SerializedName("tag4")
    private String tag_v;
    @SerializedName("PgId")
    private String title;
    private String value;
    private String valueWithoutTimeStamp;

    /**
     * 根据Throwable生成Excepion类型的日志Title
     */
    public static String getTitleForException(Throwable exception) {
        // A null throwable yields Corp_Exception, and an IOException yields Corp_IOException.
        return exception == null ? "Corp_Exception" : ("Corp_" + exception.getClass().getSimpleName());
    }

    /**
     * 根据Leoma的日志规范生成Title
     */
    public static String getTitleForLeoma(String title) {
        return "Corp_" + title;
    }

    /**
     * 获取HTTP请求的Title
     */
    public static String getTitleForHttp() {
        return "Corp_Http";
    }

    public String getLevel() {
        return level;
    }

    public String getTag_device() {
        return tag_device;
    }

    public String getTag_platform() {
        return tag_platform;
    }

    public String getTag_session() {
        return tag_session;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getTag_v() {
        return tag_v;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getValueWithoutTimeStamp() {
        return valueWithoutTimeStamp;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTag_device(String tag_device) {
        this.tag_device = tag_device;
    }

    public void setTag_platform(String tag_platform) {
        this.tag_platform = tag_platform;
    }

    public void setTag_session(String tag_session) {
        this.tag_session = tag_session;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public void setTag_v(String tag_v) {
        this.tag_v = tag_v;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueWithoutTimeStamp(String info) {
        this.valueWithoutTimeStamp = info;
    }

    @Override
    public String toString() {
        // Joins the five tags with commas in a fixed order, for example
        // P|Android,LS|session,LT|Message,U|device,V|version; this string becomes the tags field
        // of an upload.
        return tag_platform + "," + tag_session + "," + tag_type + "," + tag_device + "," + tag_v;
    }
}
