package com.mideto.base.http;

/** The HttpClient façade under the name most callers use. */
public class HttpClient2 extends HttpClient {
}
