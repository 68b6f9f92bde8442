/*
 * Holds one process-wide hostname verifier, SSL context and socket factory in static fields,
 * exposed through static getters so all callers share the same objects.
 */
package io.rong.common.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslConfig {
    /**
     * Private static state, so only this class can assign it; each field reads null until set.
     */
    private static HostnameVerifier hostnameVerifier;
    private static SSLContext sslContext;
    private static SSLSocketFactory sslSocketFactory;

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static SSLContext getSslContext() {
        return sslContext;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }
}
