// Stand-in for the chat SDK's EMMessage (the chat cloud can't be had): keeps messages on this device.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    // Callers compare ordinal(), so this order is fixed.
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    public Direct direct;
    public Status status = Status.CREATE;

    final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String to;
    String from;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        // The sender is left null here, unlike the SDK, whose createSendMessage sets from to the
        // logged-in user.
        return new EMMessage(type, Direct.SEND);
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    /** The copy another chat user of this device receives. */
    EMMessage received() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.body = body;
        copy.chatType = chatType;
        copy.to = to;
        copy.from = from;
        copy.attributes.putAll(attributes);
        copy.status = Status.SUCCESS;
        return copy;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
