package com.idlefish.flutterboost.containers;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for FlutterBoost's native container of a Flutter page.
 */
public interface FlutterViewContainer {
    Activity getContextActivity();

    void finishContainer(Map<String, Object> result);
}
