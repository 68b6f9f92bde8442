package com.mideto.base.http.request;

/** A name callers cast the builder to (see HttpTask). */
public class JsonPutRequestConfig extends GetRequestConfig {
}
