package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for FlutterBoost (the host that runs Flutter pages in native containers; no Dart code
 * runs here). It keeps one engine, tracks the current activity, and serves the Flutter side on the
 * engine's channel {@value #CHANNEL}: "pushNativeRoute", "pushFlutterRoute" and "popRoute" (map
 * arguments pageName, arguments, uniqueId, opaque) go to the app's delegate, and
 * "sendEventToNative" (key, arguments) to the listeners added under that key.
 */
public class FlutterBoost {
    public static final String CHANNEL = "flutter_boost";
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private Application application;
    private FlutterEngine engine;
    private FlutterBoostDelegate delegate;
    private Activity topActivity;
    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Creates the engine once per application; a later call only replaces the delegate. */
    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        if (engine != null && this.application == application) {
            return;
        }
        this.application = application;
        // The engine is neither cached in FlutterEngineCache nor given a Dart entrypoint here,
        // unlike FlutterBoost's own setup.
        engine = new FlutterEngine(application);
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        new MethodChannel(engine.getDartExecutor(), CHANNEL).setMethodCallHandler(this::onFlutterCall);
        if (callback != null) {
            callback.onStart(engine);
        }
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public Activity currentActivity() {
        return topActivity;
    }

    public ListenerRemover addEventListener(String key, EventListener listener) {
        List<EventListener> list = listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        list.add(listener);
        return () -> list.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private void onFlutterCall(MethodCall call, MethodChannel.Result result) {
        if ("sendEventToNative".equals(call.method)) {
            String key = call.argument("key");
            Map<String, Object> args = call.argument("arguments");
            List<EventListener> list = listeners.get(key);
            if (list != null) {
                for (EventListener l : list) {
                    l.onEvent(key, args);
                }
            }
            result.success(null);
            return;
        }
        Boolean opaque = call.argument("opaque");
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions(call.argument("pageName"),
                call.argument("arguments"), call.argument("uniqueId"), opaque == null || opaque);
        switch (call.method) {
            case "pushNativeRoute":
                delegate.pushNativeRoute(options);
                result.success(null);
                break;
            case "pushFlutterRoute":
                delegate.pushFlutterRoute(options);
                result.success(null);
                break;
            case "popRoute":
                result.success(delegate.popRoute(options));
                break;
            default:
                result.notImplemented();
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    }
}
