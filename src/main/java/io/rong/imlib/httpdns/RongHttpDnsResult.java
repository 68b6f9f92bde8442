/*
 * Plain result holder whose getters return the stored fields as they are. The class has no
 * setters, so the values are never assigned here.
 */
package io.rong.imlib.httpdns;

import java.util.List;

/**
 * The outcome of an HTTP-DNS resolve: its status and the addresses found.
 */
public class RongHttpDnsResult {
    /**
     * Only one status constant exists, so a status is either BDHttpDnsResolveOK or null.
     */
    public enum ResolveStatus {
        BDHttpDnsResolveOK
    }

    private ResolveStatus resolveStatus;
    private List<String> hosts;

    public ResolveStatus getResolveStatus() {
        return resolveStatus;
    }

    public List<String> getHosts() {
        return hosts;
    }
}
