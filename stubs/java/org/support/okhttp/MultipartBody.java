// Stand-in for the help-center SDK's repackaged OkHttp (not served): builds an okhttp3.MultipartBody.
package org.support.okhttp;

public class MultipartBody {

    public static final MediaType FORM = new MediaType(okhttp3.MultipartBody.FORM);

    public static class Builder {

        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public Builder setType(MediaType type) {
            builder.setType(type.type);
            return this;
        }

        public Builder addPart(Headers headers, RequestBody body) {
            builder.addPart(headers.headers, body.body);
            return this;
        }

        public RequestBody build() {
            return new RequestBody(builder.build());
        }
    }
}
