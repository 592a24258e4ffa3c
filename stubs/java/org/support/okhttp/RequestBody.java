// Stand-in for the help-center SDK's repackaged OkHttp (not served): wraps an okhttp3.RequestBody.
package org.support.okhttp;

import java.io.File;

public class RequestBody {

    final okhttp3.RequestBody body;

    RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.unwrap(contentType), content));
    }

    public static RequestBody create(MediaType contentType, File file) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.unwrap(contentType), file));
    }
}
