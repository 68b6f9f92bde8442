package com.mideto.base.http.listener;

/** Second name of callback.ResultCallback. */
public class TypedListener<T> extends com.mideto.base.http.callback.ResultCallback<T> {
}
