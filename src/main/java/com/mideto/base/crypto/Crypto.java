/*
 * Passes the bytes straight to Base64Util.encode and returns its text.
 */
package com.mideto.base.crypto;

public class Crypto {
    public static String encodeBase64(byte[] bytes) {
        return Base64Util.encode(bytes);
    }
}
