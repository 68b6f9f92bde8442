/*
 * Thin static wrapper over the process-wide default MMKV instance for typed key-value reads and
 * writes. Each call fetches MMKV.defaultMMKV() afresh, so MMKV has to be initialized before the
 * first call. Getters that take a default return it when the key is absent.
 */
package com.alvoria.phone.utils;

import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据缓存工具类
 */

public class MmkvStore {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public static <T extends Parcelable> T getParcelable(String key, Class<T> tClass) {
        // Takes no default value; the class is needed so MMKV can recreate the stored object.
        return MMKV.defaultMMKV().decodeParcelable(key, tClass);
    }

    public static String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    public static Set<String> getStringSet(String key) {
        // An absent key yields a new empty set rather than a shared one.
        return MMKV.defaultMMKV().decodeStringSet(key, new HashSet<>());
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putParcelable(String key, Parcelable value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putStringSet(String key, Set<String> value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void clearAll() {
        // Wipes every key in the default instance, including keys written outside this class.
        MMKV.defaultMMKV().clearAll();
    }

    public static void remove(String key) {
        // Removing a key that is not present leaves the store unchanged.
        MMKV.defaultMMKV().remove(key);
    }

}
