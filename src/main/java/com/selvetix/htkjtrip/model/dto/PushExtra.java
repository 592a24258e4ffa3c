/*
 * Holds the extra fields of a push message, such as sender, receiver, message id, thread, content
 * and a URI, and is Serializable so it can be passed as a whole. pushType starts as CORP, so
 * isCorpPush reports true until setPushType replaces it.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class PushExtra implements Serializable {

    private static final String TYPE_IM = "IM";
    private static final String TYPE_CORP = "CORP";

    private String biztype;

    private String content;

    private String from;

    private String mid;
    private String thread;
    private String to;
    private String type;
    private String uri;
    private String pushType = TYPE_CORP;

    public String getBiztype() {
        return biztype;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getMid() {
        return mid;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * This getter and its setter are named Threadid, but they read and write the thread field.
     */
    public String getThreadid() {
        return thread;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Uses an exact, case-sensitive match against CORP, so a null value or any other value, IM
     * included, gives false.
     */
    public boolean isCorpPush() {
        return TYPE_CORP.equals(pushType);
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setThreadid(String thread) {
        this.thread = thread;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


}
