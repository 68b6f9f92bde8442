/*
 * Parses JSON through JsonUtils into either a given Class or a generic Type. A result counts as
 * valid whenever it is not null.
 */
package com.mideto.base.http.j;

import java.lang.reflect.Type;

import com.mideto.base.json.JsonUtils;

/**
 * 类型化Json解析
 */
public class TypedJsonParser<T> extends ResponseParser<T> {
    @Override
    public boolean isValid(T data) {
        // Only null counts as invalid, so an object whose fields are all empty still passes.
        return data != null;
    }

    @Override
    public T parse(String jsonString, Class<T> clazz) {
        return JsonUtils.fromJson(jsonString, clazz);
    }

    @Override
    public T parseType(String jsonString, Type type) {
        return JsonUtils.fromJsonType(jsonString, type);
    }
}
