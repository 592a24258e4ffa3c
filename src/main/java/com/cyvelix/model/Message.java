/*
 * A plain bean mirrored by the rows of KF5SDKtoHelper: id is the primary key, and read is written
 * as 1 or 0.
 */
package com.cyvelix.model;

/** Stored state of a ticket in the local ticket list: last update time and read flag. */
public class Message {

    private String id;
    private String updateTime;
    /**
     * False until setRead, so a new Message is stored as unread.
     */
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
