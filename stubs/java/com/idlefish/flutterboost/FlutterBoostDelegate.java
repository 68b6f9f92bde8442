package com.idlefish.flutterboost;

/**
 * Stand-in for FlutterBoost's route delegate, which the app implements to open pages.
 */
public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);

    default boolean popRoute(FlutterBoostRouteOptions options) {
        return false;
    }
}
