/*
 * Callback for single-object calls: receives either the reply object or a failure code and
 * message.
 */
package net.quanotec.app.yodoosaas.api;

/** Reply callback of calls answering with one object (e.g. ApiClient.createGroup). */
public class ApiResponse {

    public interface ResponseCallback {
        void onResponse(Object response);

        void onFailure(int code, String error);
    }
}
