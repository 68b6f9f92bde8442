package com.mideto.base.http;

/**
 * Settings of the HTTP layer.
 */
public class HttpConfig {
    /** User-Agent of every request (UserAgentInterceptor). */
    public static String defaultUserAgent = System.getProperty("http.agent", "okhttp");
    /** Least time between two download progress reports, in ms. */
    public static final long PROGRESS_INTERVAL = 500;
}
