/*
 * Lists the two body content types this package sends, each with the MIME string that getValue
 * returns.
 */
package com.mideto.base.http;

/**
 * Content types of request bodies.
 */
public enum ContentType {
    text("text/plain; charset=utf-8"),
    form("application/x-www-form-urlencoded");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
