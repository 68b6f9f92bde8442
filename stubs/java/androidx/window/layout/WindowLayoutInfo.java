package androidx.window.layout;

/**
 * Stand-in for Jetpack WindowManager's window layout info (its AAR adds resource attrs that would
 * move the app's fixed attr ids): what a layout listener receives; no member is called.
 */
public final class WindowLayoutInfo {
}
