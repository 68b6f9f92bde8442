/*
 * Carries a non-2xx HTTP status; the message reads "http status" followed by the code, e.g. "http
 * status 404".
 */
package io.rong.imlib.filetransfer.exception;

/**
 * An HTTP answer outside 2xx, with its status code.
 */
public class RCHttpException extends Exception {
    private final int code;

    public RCHttpException(int code) {
        super("http status " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
