package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Stand-in for the plugin list that the Flutter tool generates from the Flutter module: the app's
 * native plugin, the IM client channel. It is looked up by name, so a plugin that is not in the
 * build is logged and skipped, as Flutter does with one that fails to register.
 */
public final class GeneratedPluginRegistrant {
    private static final String[] PLUGINS = {"im.client.plugin.ImPlugin"};

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String name : PLUGINS) {
            try {
                // A ClassCastException is not caught here, while Flutter's generated registrant
                // catches any Exception for each plugin.
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Log.e("GeneratedPluginRegistrant", "Error registering plugin " + name, e);
            }
        }
    }
}
