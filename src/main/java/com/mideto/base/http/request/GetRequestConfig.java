package com.mideto.base.http.request;

/** A name callers cast the builder to (see HttpTask). */
public class GetRequestConfig extends HttpTask {
}
