/*
 * Plain mutable holder with no checks; the payload is an untyped Object, so readers must know its
 * type from the status.
 */
package com.zaldarix.model;

/** An event of the chat connection posted on the event bus: a status code and its payload. */
public class SocketConnectMessage {

    private int status;
    private Object object;

    public SocketConnectMessage() {
    }

    /**
     * Sets both fields at once; the empty constructor leaves status 0 and a null payload.
     */
    public SocketConnectMessage(int status, Object object) {
        this.status = status;
        this.object = object;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
