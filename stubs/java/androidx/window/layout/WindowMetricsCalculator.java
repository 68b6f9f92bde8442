package androidx.window.layout;

/**
 * Stand-in for Jetpack WindowManager's window-metrics calculator (its AAR adds resource attrs that
 * would move the app's fixed attr ids): the type that MessageCallback decorates; no member is called.
 */
public interface WindowMetricsCalculator {
}
