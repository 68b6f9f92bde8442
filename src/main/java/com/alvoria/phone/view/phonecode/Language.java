/*
 * Names two languages and pairs each one with a fixed key string.
 */
package com.alvoria.phone.view.phonecode;

public enum Language {
    SIMPLIFIED_CHINESE("chinese_name"),
    ENGLISH("english_name");
    public final String key;

    Language(String key) {
        this.key = key;
    }
}
