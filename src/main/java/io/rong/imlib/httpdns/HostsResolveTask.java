/*
 * Runs one blocking host lookup through DnsResolver and reports the outcome through one of two
 * abstract hooks, so a subclass decides what success and failure do. The Context is only stored
 * for subclasses, and execute never reads it.
 */
package io.rong.imlib.httpdns;

import android.content.Context;

import io.rong.imlib.navigation.DnsResolver;

import java.util.ArrayList;

/**
 * Resolves a host with the system resolver: told the addresses found, or the failure code.
 */
public abstract class HostsResolveTask {
    /** Failure code when the host has no address. */
    public static final int RESOLVE_FAILED = -1;
    protected final Context context;

    public HostsResolveTask(Context context) {
        this.context = context;
    }

    /** Resolves host on the calling thread and tells the outcome. */
    public void execute(String host) {
        String address = DnsResolver.resolveHost(host);
        // A null address is the only failure case. Otherwise the single address goes into a new
        // list, so onSuccess always receives exactly one entry.
        if (address == null) {
            onFailure(RESOLVE_FAILED);
        } else {
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add(address);
            onSuccess(hosts);
        }
    }

    protected abstract void onFailure(int code);

    protected abstract void onSuccess(ArrayList<String> hosts);
}
