package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' OAuth scope (used by signin.*; Play services cannot run
 * here): a scope name.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
