/*
 * Declares only the callback type that work-message replies are delivered through.
 */
package net.quanotec.app.yodoosaas.api;

/** Work-message calls; callers only use its reply callback. */
public class MessageApi {

    public interface ResponseCallback {
        void onResult(Object response);
    }
}
