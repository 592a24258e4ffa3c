/*
 * An OkHttp interceptor that rebuilds each outgoing request with a User-Agent header and passes it
 * on down the chain.
 */
package com.cyvelix.internet;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Names the app in the User-Agent of every help-desk request. */
public class HttpInterceptor implements Interceptor {
    private final String userAgent;

    public HttpInterceptor(Context context) {
        // Example: package "com.example.app" gives "KF5SDK/com.example.app"; header() replaces any
        // User-Agent already set.
        userAgent = "KF5SDK/" + context.getPackageName();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }
}
