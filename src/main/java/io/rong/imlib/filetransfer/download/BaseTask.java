/*
 * Base for cancellable download tasks: start runs execute on the calling thread, and cancel only
 * sets a flag that subclasses must poll.
 */
package io.rong.imlib.filetransfer.download;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask<T extends DownloadListener> {
    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    protected int progress;
    protected String taskId;
    protected T listener;

    protected BaseTask(String id, T listener) {
        taskId =id;
        this.listener = listener;
    }

    /**
     * Accepts null so a finally block can call it even if creating the connection failed.
     */
    public static void disconnect(HttpURLConnection conn) {
        if (conn == null) return;
        conn.disconnect();
    }

    public void cancel() {
        cancelled.set(true);
    }

    public String getId() {
        return taskId;
    }

    public void start() {
        execute();
    }

    public abstract void execute();
}
