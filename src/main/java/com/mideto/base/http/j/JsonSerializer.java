/*
 * Turns any object into a JSON string by delegating to JsonUtils.toJson.
 */
package com.mideto.base.http.j;

import com.mideto.base.json.JsonUtils;

/**
 * Json序列化
 */
public class JsonSerializer extends Serializer {
    @Override
    public String serialize(Object instance) {
        return JsonUtils.toJson(instance);
    }
}
