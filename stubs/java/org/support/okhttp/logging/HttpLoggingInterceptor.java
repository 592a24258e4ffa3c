// Stand-in for the help-center SDK's repackaged OkHttp logging interceptor (not served): an okhttp3
// Interceptor; the only level used, NONE, logs nothing.
package org.support.okhttp.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE
    }

    private Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
