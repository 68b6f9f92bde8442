/*
 * Opens the connection but does not connect it; a URL with a non-HTTP scheme fails the cast with
 * ClassCastException.
 */
package io.rong.imlib.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the library's HTTP connections.
 */
public class HttpConnectionFactory {
    public static HttpURLConnection createConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
