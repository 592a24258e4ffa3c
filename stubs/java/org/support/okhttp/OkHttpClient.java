// Stand-in for the help-center SDK's repackaged OkHttp (not served): a wrapper around okhttp3.OkHttpClient.
package org.support.okhttp;

import okhttp3.Interceptor;

public class OkHttpClient {

    private final okhttp3.OkHttpClient client;

    /**
     * Clients come only from Builder here, while OkHttp also offers a public no-argument
     * constructor.
     */
    OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Builder {

        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder addInterceptor(Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            builder.addNetworkInterceptor(interceptor);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
