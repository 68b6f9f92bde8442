/*
 * A single decoder over android.util.Base64 with its default flags, whose callers always get an
 * array back.
 */
package com.mideto.base.crypto;

import android.util.Base64;

public class StringCodec {
    /** Base64 text to bytes; empty, never null, for null or bad input. */
    public static byte[] decode(String text) {
        if (text == null) return new byte[0];
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
