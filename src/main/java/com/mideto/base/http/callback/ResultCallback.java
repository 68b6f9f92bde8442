/*
 * Adds typed names to the chain: onSuccess falls to onResult, and a failure reaching onFailure (as
 * from onError) falls to onFail.
 */
package com.mideto.base.http.callback;

/**
 * Receives the answer parsed into T (the request's result type and parser).
 */
public class ResultCallback<T> extends RequestChain {
    public void onSuccess(T result) {
        onResult(result);
    }

    public void onResult(T result) {
    }

    @Override
    public void onFailure(int code, String message) {
        onFail(code, message);
    }

    public void onFail(int code, String message) {
    }
}
