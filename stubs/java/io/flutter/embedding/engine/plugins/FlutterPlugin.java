package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's plugin contract: what an engine hands a plugin it attaches.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** Flutter's asset lookup; no assets are bundled here. */
    interface FlutterAssets {
    }

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        /**
         * An empty asset lookup: Flutter's FlutterAssets has methods that map asset names to
         * paths, and none exist here.
         */
        private final FlutterAssets flutterAssets = new FlutterAssets() {
        };

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public FlutterAssets getFlutterAssets() {
            return flutterAssets;
        }
    }
}
