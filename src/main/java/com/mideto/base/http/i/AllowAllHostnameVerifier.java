/*
 * Approves any host name for any SSL session by always returning true.
 */
package com.mideto.base.http.i;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Host名称不验证
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return true;
    }
}
