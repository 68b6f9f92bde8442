/*
 * Defines the single operation for turning an object into its string form.
 */
package com.mideto.base.http.j;

/**
 * 序列化基类
 */
public abstract class Serializer {
    public abstract String serialize(Object instance);
}
