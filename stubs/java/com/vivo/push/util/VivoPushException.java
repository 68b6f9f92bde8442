package com.vivo.push.util;

/**
 * Stand-in for the Vivo push SDK's exception, with its code.
 */
public class VivoPushException extends Exception {
    private final int code;

    public VivoPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
