/*
 * Invoked with no arguments by DialogHandler's cancel listener.
 */
package com.cyvelix.internet.api;

/** Told when the user cancels a request's loading dialog. */
public interface HttpCancelListener {
    void onCancelHttpRequest();
}
