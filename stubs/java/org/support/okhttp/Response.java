// Stand-in for the help-center SDK's repackaged OkHttp (not served): wraps an okhttp3.Response.
package org.support.okhttp;

import okhttp3.ResponseBody;

public class Response {

    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }
}
