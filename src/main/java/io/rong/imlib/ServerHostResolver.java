/*
 * Returns at once and runs the resolution on a thread of the shared cached pool; the answer comes
 * through the task, not through resolve.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.common.ExecutorHolder;
import io.rong.imlib.httpdns.HostsResolveTask;
import io.rong.imlib.httpdns.RongHttpDns;

/**
 * Resolves a server host off the caller's thread. No HTTP-DNS service is configured, so the
 * callback is never told and the system resolver of the task answers.
 */
public class ServerHostResolver {
    private static final ServerHostResolver INSTANCE = new ServerHostResolver();

    public static ServerHostResolver getInstance() {
        return INSTANCE;
    }

    public void resolve(Context context, final String host, RongHttpDns.ResolveCallback callback, final HostsResolveTask task) {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; an exception from execute ends only this Runnable, not
                // the caller.
                task.execute(host);
            }
        });
    }
}
