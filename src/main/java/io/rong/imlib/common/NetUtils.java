/*
 * Turns a bare or full server address into a URL.
 */
package io.rong.imlib.common;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parses server addresses that may come without a scheme.
 */
public class NetUtils {
    /** The URL of address, with http:// or https:// put before it when it has no scheme; null if unparsable. */
    public static URL parseUrl(String address, boolean https) {
        try {
            return new URL(address.contains("://") ? address : (https ? "https://" : "http://") + address);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
