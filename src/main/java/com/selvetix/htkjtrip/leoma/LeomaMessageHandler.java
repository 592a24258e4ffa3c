/*
 * Bridge handler contract: execute returns a response, and the overloads take a message body and
 * resource response.
 */
package com.selvetix.htkjtrip.leoma;

import android.webkit.WebResourceResponse;

import com.google.gson.JsonObject;

public interface LeomaMessageHandler {
    Object execute();
    void execute(JsonObject msgBody,WebResourceResponse response);
    void execute(JsonObject msgBody,WebResourceResponse response,WebViewOperationDelegate webViewOperationDelegate);
}
