/*
 * One shared registry of connect-outcome callbacks, reached through getInstance.
 */
package io.rong.imlib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the callbacks told of each connect outcome (the connect string or an error code).
 */
public class NavigationEvents {
    private static final NavigationEvents INSTANCE = new NavigationEvents();
    /**
     * Copy-on-write list, so callbacks may be added from any thread while others read it without
     * locking; each add copies the backing array.
     */
    private final List<NativeClient.StringSuccessCallback<String>> callbacks = new CopyOnWriteArrayList<>();

    public static NavigationEvents getInstance() {
        return INSTANCE;
    }

    public void addConnectionCallback(NativeClient.StringSuccessCallback<String> callback) {
        callbacks.add(callback);
    }
}
