/*
 * Event whose public url field names the page to open from a tapped notification.
 */
package com.selvetix.htkjtrip.model.event;

/** Posted when a push notification is opened; url is the page to show. */
public class OnNotificationOpenedEvent {
    public String url;

    public OnNotificationOpenedEvent(String url) {
        this.url = url;
    }
}
