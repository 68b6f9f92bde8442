/*
 * Turns text into hex in one pass over its UTF-8 bytes, two digits per byte.
 */
package com.mideto.base.crypto;

import java.nio.charset.StandardCharsets;

/**
 * The scheme used when the server names none but SM2: the UTF-8 bytes as upper-case hex, the same
 * alphabet as SmCrypto's output, so the text goes into headers and URLs as it is.
 */
public class DefaultCrypto {
    public static String encrypt(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask gives an int from 0 to 255: byte -1 becomes 255 and prints as FF.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
