package com.mideto.base.http.converter;

import com.mideto.base.http.j.TypedJsonParser;

/** Second name of TypedJsonParser. */
public class JsonConverter<T> extends TypedJsonParser<T> {
}
