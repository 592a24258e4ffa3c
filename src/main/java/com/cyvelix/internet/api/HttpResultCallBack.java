/*
 * OrderAttributeContact passes one of these into each HttpSubscriber.
 */
package com.cyvelix.internet.api;

/** Outcome of a help-desk request: the response body, or an error text. */
public interface HttpResultCallBack {
    void onSuccess(String response);

    void onError(String errorMessage);
}
