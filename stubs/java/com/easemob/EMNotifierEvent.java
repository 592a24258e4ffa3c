// Stand-in for the chat SDK's EMNotifierEvent (the chat cloud can't be had): a chat event and its data.
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventNewCMDMessage
    }

    /**
     * Holds no event kind, unlike the SDK's event, which exposes it through getEvent.
     */
    private final Object data;

    public EMNotifierEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
