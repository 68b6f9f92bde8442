/*
 * Runnable whose run method does nothing, for places that need a non-null task.
 */
package io.rong.imlib;

class PlaceholderRunnable implements Runnable {
    @Override
    public void run() {}
}
