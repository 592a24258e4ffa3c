/*
 * Read-only system message with an id, title, body, link, int read status and push time; with no
 * setters, values come only from outside.
 */
package net.quanotec.app.yodoosaas.entity;

/** System message; status tells whether it was read. */
public class FkbSysMessage {
    private int msgId;
    private String title;
    private String msgContent;
    private String url;
    /**
     * An int read flag; this class does not fix which value means read.
     */
    private int status;
    /**
     * Kept as text and never parsed into a time here.
     */
    private String pushTime;

    public int getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getPushTime() {
        return pushTime;
    }
}
