package com.mideto.base.http.listener;

/** Second name of callback.StringListener. */
public class StringListener extends com.mideto.base.http.callback.StringListener {
}
