package io.flutter.embedding.android;

/**
 * Stand-in for Flutter's container launch settings: whether a page is drawn opaque or see-through.
 */
public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque,
        transparent
    }
}
