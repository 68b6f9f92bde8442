package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine's messenger (the engine cannot run here): an in-process channel
 * registry with two ends. The engine's end (the platform side) is paired with a Dart-side end
 * ({@link #getPeer()}); a channel on one end reaches the handler registered under the same name on
 * the other. Platform-side handlers run on the main thread, as in Flutter.
 */
public class BinaryMessenger {
    /**
     * Handler objects are kept in plain maps keyed by channel name, while Flutter's
     * BinaryMessenger is an interface that sends encoded byte buffers.
     */
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger peer;
    private final boolean platformSide;

    /** A new platform-side end, with its Dart-side end. */
    public BinaryMessenger() {
        platformSide = true;
        peer = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger platform) {
        platformSide = false;
        peer = platform;
    }

    /** The other end: the Dart side of the engine's messenger, and back. */
    public BinaryMessenger getPeer() {
        return peer;
    }

    /** Runs a delivery to a handler on this end: on the main thread for the platform side. */
    void deliver(Runnable r) {
        if (!platformSide || Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
