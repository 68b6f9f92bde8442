/*
 * Base of every callback: each event is an empty hook, except onFinish, which falls through to
 * onComplete, and onError, which falls through to onFailure, so subclasses can chain more names
 * onto these.
 */
package com.mideto.base.http.callback;

import java.util.List;
import java.util.Map;

/**
 * Events of one request, on the caller's thread. Where an event has several names, each default
 * hands on to the next, so a caller overrides whichever name it likes.
 */
public class RequestChain {
    public void onStart() {
    }

    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
    }

    public void onCancel() {
    }

    public void onResponse(Map<String, List<String>> headers) {
    }

    public void onBytes(byte[] bytes) {
    }

    public void onError(int code, String message) {
        onFailure(code, message);
    }

    public void onFailure(int code, String message) {
    }
}
