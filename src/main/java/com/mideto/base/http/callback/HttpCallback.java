/*
 * Lets a callback take the parsed result as onResponse: onSuccess falls to onResult, then to
 * onResponse.
 */
package com.mideto.base.http.callback;

/**
 * A ResultCallback whose result may also be taken as onResponse.
 */
public class HttpCallback<T> extends ResultCallback<T> {
    @Override
    public void onResult(T result) {
        onResponse(result);
    }

    public void onResponse(T result) {
    }
}
