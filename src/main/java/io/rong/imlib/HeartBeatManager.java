/*
 * Process-wide singleton tracking whether the IM heartbeat should run, from three inputs: the
 * interval, the connection state and whether the app is in the foreground. Connection and
 * app-state events each recompute running; every method is synchronized on the instance, and their
 * nested calls are fine because the lock is reentrant.
 */
package io.rong.imlib;

import android.content.Context;

/**
 * Keeps the heartbeat of the IM connection: its interval, and whether it runs (while connected
 * and in the foreground).
 */
public class HeartBeatManager {
    private static final HeartBeatManager INSTANCE = new HeartBeatManager();
    private int interval;
    private boolean connected;
    private boolean foreground = true;
    private boolean running;

    public static HeartBeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * running is not recomputed here; a new interval counts from the next start or app-state
     * change.
     */
    public synchronized void setInterval(int seconds) {
        interval = seconds;
    }

    public synchronized void startHeartBeat(Context context) {
        // An interval of 0 or less keeps the heartbeat off even when started.
        running = interval > 0;
    }

    public synchronized void stopHeartBeat(Context context) {
        running = false;
    }

    public synchronized void onConnectSucceeded(Context context) {
        connected = true;
        // In the background nothing starts here; onAppStateChanged(true) starts it later.
        if (foreground) startHeartBeat(context);
    }

    public synchronized void onConnectFailed(Context context) {
        connected = false;
        stopHeartBeat(context);
    }

    /** status is the native connection status code; 0 is connected. */
    public synchronized void onConnectionStatusChanged(Context context, int status) {
        // Any nonzero code, such as 1, counts as not connected and stops the heartbeat.
        if (status == 0) {
            onConnectSucceeded(context);
        } else {
            onConnectFailed(context);
        }
    }

    public synchronized void onAppStateChanged(boolean isForeground) {
        foreground = isForeground;
        running = connected && foreground && interval > 0;
    }

    public synchronized void reset(Context context) {
        // foreground is kept, so the next connect starts the heartbeat at once if the app is still
        // in front.
        connected = false;
        running = false;
    }

    /** A reconnect restarts the heartbeat once connected again. */
    public synchronized void reconnect(Context context) {
        stopHeartBeat(context);
    }
}
