/*
 * Unchecked, so it can be thrown without callers declaring it.
 */
package io.rong.imlib;

/**
 * A misuse of the IM library found at run time.
 */
public class RongRuntimeException extends RuntimeException {
    public RongRuntimeException(String message) {
        super(message);
    }
}
