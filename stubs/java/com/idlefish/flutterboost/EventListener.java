package com.idlefish.flutterboost;

import java.util.Map;

/**
 * Stand-in for FlutterBoost's listener of events that the Flutter side sends to native code.
 */
public interface EventListener {
    void onEvent(String key, Map<String, Object> args);
}
