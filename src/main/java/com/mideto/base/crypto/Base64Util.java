/*
 * A single static method over android.util.Base64 with the NO_WRAP flag, so callers pass no flags
 * of their own.
 */
package com.mideto.base.crypto;

import android.util.Base64;

/**
 * Base64 on one line (no wrap), as "Basic" headers need.
 */
public class Base64Util {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
