/*
 * Wraps a listener in a public mutable field; setting the field to null drops the reference while
 * the holder itself stays alive.
 */
package io.rong.imlib.ipc;

/**
 * Holds a listener that is told once and then let go (the field is cleared by its user).
 */
public class ListenerHolder<T> {
    public T listener;

    public ListenerHolder(T listener) {
        this.listener = listener;
    }
}
