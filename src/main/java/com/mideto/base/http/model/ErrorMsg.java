/*
 * Example: of(404, null) gives "error 404"; any non-null message is returned as it is.
 */
package com.mideto.base.http.model;

/**
 * The message handed to onError: the failure's own message, or the code when it has none.
 */
public class ErrorMsg {
    public static String of(int code, String msg) {
        return msg != null ? msg : "error " + code;
    }
}
