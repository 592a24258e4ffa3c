/*
 * Subclasses inherit one helper that cancels a notification by its tag.
 */
package com.zaldarix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/** Base of the chat service: clears the chat's notifications. */
public abstract class BaseService extends Service {

    /** Removes the notifications posted for the screen named className. */
    protected void clearNotification(String className) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Removes only the notification posted with this tag and id 0; others stay.
            manager.cancel(className, 0);
        }
    }
}
