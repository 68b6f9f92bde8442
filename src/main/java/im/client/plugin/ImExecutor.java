/*
 * Hands a task to the main thread's message queue.
 */
package im.client.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs channel calls on the main looper: Flutter platform channels are called on the platform
 * thread.
 */
final class ImExecutor {
    private ImExecutor() {
    }

    static void post(Runnable task) {
        // post only queues the task, so it runs later even when the caller is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
