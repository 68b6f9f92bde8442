package com.mideto.base.http.request;

/** The builder object every factory makes: the most derived name, so every cast holds. */
public class JsonPutRequestBuilder extends JsonPutRequestConfig {
}
