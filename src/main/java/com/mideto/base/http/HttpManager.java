package com.mideto.base.http;

/** The HttpClient façade under another name. */
public class HttpManager extends HttpClient {
}
