package com.idlefish.flutterboost;

/**
 * Stand-in for FlutterBoost's handle that removes an event listener.
 */
public interface ListenerRemover {
    void remove();
}
