/*
 * Receives a request's outcome: either a failure with its cause, or a 2xx response.
 */
package ctrip.android.http;

/** Result of a CtripHTTPClientV2 request, called on a background thread. */
public interface CtripHTTPCallbackV2 {

    void onFailure(CtripHttpFailure failure);

    void onResponse(CtripHttpResponse response);
}
