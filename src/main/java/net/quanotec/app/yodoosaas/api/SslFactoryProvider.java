/*
 * Builds an Apache SSLSocketFactory on a fresh KeyStore on every call, with no caching. Loading
 * the store can fail in several ways, and each is thrown to the caller as a checked exception
 * rather than caught.
 */
package net.quanotec.app.yodoosaas.api;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * https 请求的证书：信任系统的 CA 证书
 */
public class SslFactoryProvider {

    public static SSLSocketFactory getSslSocketFactory() throws IOException, CertificateException,
            KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException,
            UnrecoverableKeyException {
        // "AndroidCAStore" is the Android key store type that holds the device's CA certificates.
        KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
        // The store must be loaded before use; a null stream and null password are how this system
        // store is opened.
        trustStore.load(null, null);
        // The Apache factory checks server certificates against this store.
        return new SSLSocketFactory(trustStore);
    }
}
