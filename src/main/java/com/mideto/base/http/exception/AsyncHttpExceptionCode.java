/*
 * Each constant's number is fixed by its constructor and read back through getErrorCode, as
 * AsyncHttpException does for its default of -1.
 */
package com.mideto.base.http.exception;

/**
 * Error codes that onError receives for failures without a server answer (negative, so they
 * never meet an HTTP status or a server's own code).
 */
public enum AsyncHttpExceptionCode {
    defaultExceptionCode(-1),
    httpResponseException(-2),
    urlIsNull(-3);

    private final int errorCode;

    AsyncHttpExceptionCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
