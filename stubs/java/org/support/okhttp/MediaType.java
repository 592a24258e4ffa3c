// Stand-in for the help-center SDK's repackaged OkHttp (not served): wraps an okhttp3.MediaType.
package org.support.okhttp;

public class MediaType {

    final okhttp3.MediaType type;

    MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(string);
        return type != null ? new MediaType(type) : null;
    }

    static okhttp3.MediaType unwrap(MediaType mediaType) {
        return mediaType != null ? mediaType.type : null;
    }
}
