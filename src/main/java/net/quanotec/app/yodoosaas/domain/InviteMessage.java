/*
 * Plain holder of one chat invitation: who sent it, the group it concerns, the sender's reason,
 * when it came and its status.
 */
package net.quanotec.app.yodoosaas.domain;

/** A friend or group invitation received in the chat. */
public class InviteMessage {

    /**
     * id is the record's own number, separate from the sender held in from.
     */
    private int id;
    private String from;
    private String groupId;
    private String groupName;
    private String reason;
    private long time;
    /**
     * status is a plain int; nothing here limits which values it may take.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
