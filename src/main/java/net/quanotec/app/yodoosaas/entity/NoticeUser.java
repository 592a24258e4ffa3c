/*
 * Read-only pair of a user id and an int read status; both are 0 when absent, and a status of 0
 * also reads as unread.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A notice recipient and whether they have read it (status 0 = unread). */
public class NoticeUser implements Serializable {
    private int userId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
