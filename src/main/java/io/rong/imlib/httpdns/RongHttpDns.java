/*
 * Holds no state; it only names the callback type that receives a RongHttpDnsResult.
 */
package io.rong.imlib.httpdns;

/**
 * HTTP-DNS of the IM servers.
 */
public class RongHttpDns {
    public interface ResolveCallback {
        void onResult(RongHttpDnsResult result);
    }
}
