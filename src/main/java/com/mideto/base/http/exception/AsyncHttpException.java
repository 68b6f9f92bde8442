/*
 * An IOException carrying an error code next to its message, for callbacks that take both.
 */
package com.mideto.base.http.exception;

import java.io.IOException;

/**
 * A request that failed before or without an HTTP answer; its message is what onError receives.
 */
public class AsyncHttpException extends IOException {
    private final int errorCode;

    /**
     * Without a code the failure counts as defaultExceptionCode, so getErrorCode returns -1.
     */
    public AsyncHttpException(String message) {
        this(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(), message);
    }

    public AsyncHttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
