/*
 * Receives the outcome of a request: onResponse with envelope data or body text, otherwise
 * onFailure with a message.
 */
package com.selvetix.htkjtrip.corpfoundation.http;

/** Result of a CtripHTTPClient request. */
public interface HttpClientCallBack {

    void onFailure(String errorMessage);

    void onResponse(Object o);
}
