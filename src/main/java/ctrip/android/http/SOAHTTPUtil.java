/*
 * Puts the factory's base URL for a path in front of the path.
 */
package ctrip.android.http;

public class SOAHTTPUtil {

    public static String generateUrl(String path,boolean isHttps) {
        return HttpConfig.getHttpConfig().baseUrlFactory.getBaseUrl(path,isHttps) + path;
    }
}
