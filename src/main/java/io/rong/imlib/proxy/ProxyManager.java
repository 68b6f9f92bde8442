/*
 * A single shared holder of the current proxy setting; null means no proxy. The field is volatile,
 * so a proxy set on one thread is seen by getProxy on another.
 */
package io.rong.imlib.proxy;

import io.rong.imlib.model.RCIMProxy;

/**
 * Holds the proxy server the IM connection goes through, if any.
 */
public class ProxyManager {
    private static final ProxyManager INSTANCE = new ProxyManager();
    private volatile RCIMProxy proxy;

    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    public void setProxy(RCIMProxy proxy) {
        this.proxy = proxy;
    }

    public RCIMProxy getProxy() {
        return proxy;
    }
}
