/*
 * Flutter plugin entry point that ties the shared ImClientManager to the engine lifecycle.
 * Attaching passes it the application context, messenger and assets so its channel exists, and
 * detaching removes the channel's handler.
 */
package im.client.plugin;

import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class ImPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("sisyphus","=======================onAttachedToEngine=======================");
        ImClientManager.getInstance().setup(binding.getApplicationContext(), binding.getBinaryMessenger(), binding.getFlutterAssets());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("sisyphus","=======================onDetachedFromEngine=======================");
        ImClientManager.getInstance().teardown();
    }
}
