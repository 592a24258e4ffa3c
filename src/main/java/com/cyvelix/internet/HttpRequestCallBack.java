/*
 * Three request stages; failure also delivers a text rather than an exception.
 */
package com.cyvelix.internet;

/** Progress of one help-desk HTTP request; onSuccess gets the raw body. */
public interface HttpRequestCallBack {
    void onStart();

    void onSuccess(String response);

    void onFailure(String response);
}
