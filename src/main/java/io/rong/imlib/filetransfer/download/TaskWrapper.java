/*
 * Wraps a BaseTask for a TaskDispatcher: run starts the task and always removes the wrapper from
 * the dispatcher afterwards, while cancel stops the task and its queued future.
 */
package io.rong.imlib.filetransfer.download;

import java.util.concurrent.Future;

/**
 * One queued task of a TaskDispatcher: runs it, and leaves the dispatcher when it ends.
 */
public class TaskWrapper implements Runnable {
    private final TaskDispatcher dispatcher;
    private final BaseTask task;
    private Future<?> future;

    public TaskWrapper(TaskDispatcher dispatcher, BaseTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public String getTag() {
        return task.getId();
    }

    public void start() {
        task.start();
    }

    /**
     * The task is told to cancel first; future.cancel(false) then keeps a waiting run from
     * starting without interrupting one already running.
     */
    public void cancel() {
        task.cancel();
        if (future != null) {
            future.cancel(false);
        }
    }

    @Override
    public void run() {
        try {
            start();
        } finally {
            // Removal is in finally so a task that throws still leaves the dispatcher.
            dispatcher.removeTask(this);
        }
    }
}
