package com.mideto.base.http.callback;

/** Second name of ResultCallback. */
public class Callback<T> extends ResultCallback<T> {
}
