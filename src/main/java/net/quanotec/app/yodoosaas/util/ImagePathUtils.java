package net.quanotec.app.yodoosaas.util;

/**
 * Turns a chat image's local url into a plain file path.
 */
public class ImagePathUtils {

    public static String getLocalPath(String localUrl) {
        if (localUrl != null && localUrl.startsWith("file://")) {
            return localUrl.substring("file://".length());
        }
        return localUrl;
    }
}
