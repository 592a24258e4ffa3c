// Stand-in for the help-center SDK's repackaged OkHttp (not served): wraps okhttp3.Headers.
package org.support.okhttp;

public class Headers {

    final okhttp3.Headers headers;

    Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public static Headers of(String... namesAndValues) {
        return new Headers(okhttp3.Headers.of(namesAndValues));
    }
}
