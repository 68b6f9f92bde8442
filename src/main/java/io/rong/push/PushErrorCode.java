/*
 * Push registration errors, each carrying a negative integer code read through getCode.
 */
package io.rong.push;

/**
 * Errors of push registration.
 */
public enum PushErrorCode {
    IO_EXCEPTION(-1), PARAMETER_ERROR(-2);

    private final int code;

    PushErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
