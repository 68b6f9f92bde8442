/*
 * Checks a server certificate chain against the platform's default trust store first and falls
 * back to a caller-supplied trust manager when that check fails. The constructor picks the first
 * X509TrustManager from both the default TrustManagerFactory and the supplied array. Client chains
 * are not checked, and no issuers are advertised.
 */
package com.mideto.base.http.i;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 组合证书管理
 */
public class CompositeTrustManager implements X509TrustManager {
    private X509TrustManager systemTrustManager = null;
    private X509TrustManager customTrustManager = null;

    public CompositeTrustManager(TrustManager[] customTrustManagers) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory load the platform's default trusted
        // certificates.
        trustManagerFactory.init((KeyStore)null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        this.systemTrustManager = findX509TrustManager(trustManagers);
        this.customTrustManager = findX509TrustManager(customTrustManagers);
    }

    /**
     * Returns the first X509TrustManager in array order and ignores any others. It returns null
     * when none is found, and a null array throws NullPointerException from the loop.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
        // If the custom manager also rejects the chain, its CertificateException goes to the
        // caller. If no custom X509TrustManager was found, the fallback call throws
        // NullPointerException instead.
        try {
            // 先使用系统证书校验
            systemTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // 系统证书校验失败时使用自定义证书校验
            customTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
