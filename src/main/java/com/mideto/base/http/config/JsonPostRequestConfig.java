package com.mideto.base.http.config;

/** Settings of one request kind (see BaseRequestConfig). */
public class JsonPostRequestConfig extends JsonDeleteRequestConfig {
}
