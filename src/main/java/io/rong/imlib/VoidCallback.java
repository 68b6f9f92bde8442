/*
 * Callback interface whose single argument-free method signals that an event happened.
 */
package io.rong.imlib;

public interface VoidCallback {
    void onEvent();
}
