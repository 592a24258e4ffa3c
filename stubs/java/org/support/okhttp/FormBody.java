// Stand-in for the help-center SDK's repackaged OkHttp (not served): builds an okhttp3.FormBody.
package org.support.okhttp;

public class FormBody {

    public static class Builder {

        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public RequestBody build() {
            return new RequestBody(builder.build());
        }
    }
}
