package com.idlefish.flutterboost.containers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for FlutterBoost's register of open containers, by unique id.
 */
public class FlutterContainerManager {
    private static final FlutterContainerManager INSTANCE = new FlutterContainerManager();
    private final Map<String, FlutterViewContainer> containers = new ConcurrentHashMap<>();

    public static FlutterContainerManager instance() {
        return INSTANCE;
    }

    public FlutterViewContainer findContainerById(String uniqueId) {
        return uniqueId == null ? null : containers.get(uniqueId);
    }

    void addContainer(String uniqueId, FlutterViewContainer container) {
        containers.put(uniqueId, container);
    }

    void removeContainer(String uniqueId) {
        containers.remove(uniqueId);
    }
}
