package com.mideto.base.http.listener;

/** Second name of callback.ResultCallback. */
public class ResultCallback<T> extends com.mideto.base.http.callback.ResultCallback<T> {
}
