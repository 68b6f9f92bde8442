package io.flutter.embedding.engine;

import android.content.Context;

import com.mideto.im.sdk.ImEngine;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Stand-in for the Flutter engine (a host program that cannot run here): no Dart code runs; it
 * holds the in-process channel registry and the plugins, which it registers on creation as
 * Flutter does, and the Dart-side stand-ins (the IM SDK, {@link ImEngine}).
 */
public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(context.getApplicationContext(), dartExecutor);
        GeneratedPluginRegistrant.registerWith(this);
        // The Dart side of the Flutter module: its IM SDK serves the IM channel.
        new ImEngine(dartExecutor.getPeer());
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * Only detaches the plugins; Flutter's destroy also shuts down the native engine and its
     * channels.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
