/*
 * Extends IOException so it can travel the same failure path as network errors, while keeping the
 * response.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.Response;

/** A response with a non-2xx status code. */
public class SOAIOExceptionV2 extends IOException {

    public final Response response;

    public SOAIOExceptionV2(String message, Response response) {
        // A 404 response gives "msg 404"; a null response leaves "msg " with a trailing space.
        super(message + " " + (response == null ? "" : response.code()));
        this.response = response;
    }
}
