/*
 * Holds an announcement's id, title, content, author username, creation time, departments text,
 * allUser flag, unread count, status and attached files; clone gives a shallow copy.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** A system notice (announcement) with its attachments. */
public class SystemNotice implements Serializable, Cloneable {
    private int id;
    private String title;
    private String content;
    private String username;
    private long createDate;
    /**
     * departments is one String and allUser a separate flag; nothing here clears one when the
     * other is set.
     */
    private String departments;
    private boolean allUser;
    /**
     * A count of users, not a list of them; reads 0 when unset.
     */
    private int unreadUsers;
    private int status;
    private List<AppFile> fileList;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getDepartments() {
        return departments;
    }

    public boolean isAllUser() {
        return allUser;
    }

    public int getUnreadUsers() {
        return unreadUsers;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AppFile> getFileList() {
        return fileList;
    }

    /**
     * The clone shares fileList with the original, so adding or removing files through one shows
     * in both.
     */
    @Override
    public SystemNotice clone() {
        try {
            return (SystemNotice) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
