/*
 * Wraps one shared Gson for writing and reading JSON; all reading overloads end in the
 * three-argument fromJson, which turns null input and parse failures into null instead of
 * throwing.
 */
package com.mideto.base.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * JSON through Gson. Reading gives null for text that does not fit the type (or a null type).
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // The cast picks the Type overload, so class and type reads share one path.
        return fromJson(json, (Type) clazz, gson);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, type, gson);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type, gson);
    }

    /**
     * The Gson passed in is used instead of the shared one, so a caller can read with its own
     * settings.
     */
    public static <T> T fromJson(String json, Type type, Gson gson) {
        if (json == null || type == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True for a JSON object or array. */
    public static boolean isValidJson(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // A JSON primitive such as 42 parses but gives false.
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isJsonValid(String json) {
        return isValidJson(json);
    }
}
