/*
 * Mutable bean for one chat message. It is built locally by the chat activity on send, or
 * delivered by the service in events. The activity keeps instances in its list and changes them in
 * place: it sets status and id when an echo or failure arrives, and reads message, upload, com and
 * status to draw each row.
 */
package com.zaldarix.model;

import java.io.Serializable;

/**
 * A chat message. value is the client's tag that ties a sent message to its echo; type is the
 * server's kind (chat.msg, chat.upload, chat.system); com is true for messages from the agent side;
 * status is 0 sent, 1 sending, -1 failed; created is in seconds.
 */
public class IMMessage implements Serializable {

    /**
     * Replaced by the server's id when the echo for a sent message arrives.
     */
    private int id;
    private String message;
    /**
     * A local message gets a random UUID here; the activity's duplicate check and its echo and
     * failure matching all compare this field.
     */
    private String value;
    private String type;
    private MessageType messageType;
    private boolean com;
    /**
     * Stays 0 unless set, so a message that arrives without a status shows no label in the chat
     * row.
     */
    private int status;
    private long created;
    /**
     * Used for display when message is empty; the row then shows the upload's name.
     */
    private Upload upload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isCom() {
        return com;
    }

    public void setCom(boolean com) {
        this.com = com;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }
}
