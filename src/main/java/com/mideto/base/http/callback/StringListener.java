/*
 * Chains the text events: onString falls to onSuccess and then to onResponse, so overriding one
 * stops the fall below it; onFailure goes on to onFailed.
 */
package com.mideto.base.http.callback;

/**
 * Receives the answer as text.
 */
public class StringListener extends RequestChain {
    public void onString(String content) {
        onSuccess(content);
    }

    public void onSuccess(String content) {
        onResponse(content);
    }

    public void onResponse(String content) {
    }

    @Override
    public void onFailure(int code, String message) {
        onFailed(code, message);
    }

    public void onFailed(int code, String message) {
    }
}
