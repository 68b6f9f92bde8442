/*
 * Shared threading helpers: a handler for posting to the main thread and a cached pool whose
 * threads are named and daemon.
 */
package io.rong.imlib.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared main-thread handler and background executor, and its thread names.
 */
public class ExecutorHolder {
    private static final ExecutorHolder INSTANCE = new ExecutorHolder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads on demand and reuses idle ones, so tasks never queue behind
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(newThreadFactory("rc_work"));

    public static ExecutorHolder getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static ThreadFactory newThreadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Numbers count from 1 per factory, so the pool's threads are rc_work-1, rc_work-2
                // and so on; daemon threads do not keep the JVM alive.
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
