/*
 * Forwards to SslFactoryProvider.getSslSocketFactory, so both entry points build the factory the
 * same way; the narrower checked exceptions surface here as plain Exception.
 */
package net.quanotec.app.yodoosaas.api;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** SSL socket factory for direct AsyncHttpClient downloads: trusts the system CA certificates. */
public class SSLSocketFactoryHelper {

    public static SSLSocketFactory getSocketFactory() throws Exception {
        return SslFactoryProvider.getSslSocketFactory();
    }
}
