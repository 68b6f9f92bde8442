/*
 * Hook that takes a WindowMetricsCalculator and returns a calculator to use in its place.
 */
package androidx.window.layout;

public interface MessageCallback {

    WindowMetricsCalculator decorate(WindowMetricsCalculator calculator);

}
