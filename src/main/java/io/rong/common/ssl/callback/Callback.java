/*
 * A single no-argument, no-result action for callers to run on demand.
 */
package io.rong.common.ssl.callback;

public interface Callback {
    void call();
}
