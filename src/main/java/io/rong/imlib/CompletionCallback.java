/*
 * Declares one callback with no arguments, onDone, to report that work has ended.
 */
package io.rong.imlib;

public interface CompletionCallback {
    void onDone();
}
