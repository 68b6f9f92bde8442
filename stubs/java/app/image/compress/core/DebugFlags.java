package app.image.compress.core;

/**
 * Stand-in for the image-compress Flutter plugin's log switch, which its Dart side sets (no Dart
 * runs here): logging stays off.
 */
public final class DebugFlags {
    private static boolean logEnabled;

    private DebugFlags() {
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
