/*
 * Push services, each with a short name that serves as the key of its cached token, for example
 * "FCM".
 */
package io.rong.push;

/**
 * The push services a token can come from.
 */
public enum PushType {
    GOOGLE_FCM("FCM"), GOOGLE_GCM("GCM"), XIAOMI("MI"), VIVO("VIVO"), MEIZU("MEIZU");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
