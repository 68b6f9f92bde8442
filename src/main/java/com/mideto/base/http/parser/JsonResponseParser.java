package com.mideto.base.http.parser;

import com.mideto.base.http.j.TypedJsonParser;

/** Second name of TypedJsonParser. */
public class JsonResponseParser<T> extends TypedJsonParser<T> {
}
