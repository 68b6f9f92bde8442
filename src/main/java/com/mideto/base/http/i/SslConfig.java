/*
 * Holds an SSLSocketFactory and the X509TrustManager that go with it, so both can be handed to an
 * HTTP client together. Both fields stay null until their setters are called.
 */
package com.mideto.base.http.i;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL配置
 */
public class SslConfig {
    private SSLSocketFactory socketFactory = null;
    private X509TrustManager trustManager = null;

    public SSLSocketFactory getSocketFactory() {
        return this.socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return this.trustManager;
    }

    public void setSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public void setTrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }
}
