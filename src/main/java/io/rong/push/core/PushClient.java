/*
 * Opens a TCP socket to the push server on a new thread named push-connect. ConnectCallback runs
 * on that thread, not on the caller's. disconnect closes and clears whatever socket was stored.
 */
package io.rong.push.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The push long connection: a socket to the push server, opened off the caller's thread.
 */
public class PushClient {
    private volatile Socket socket;

    public interface ConnectCallback {
        void onSuccess();

        void onFailure();
    }

    public void connect(final String host, final int port, final String deviceId, final ConnectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    // Waits at most 10000 ms to connect. On IOException onFailure runs and no
                    // socket is stored; otherwise the socket is stored before onSuccess.
                    s.connect(new InetSocketAddress(host, port), 10_000);
                    socket = s;
                } catch (IOException e) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        }, "push-connect").start();
    }

    public void disconnect() {
        // The volatile field is read and cleared first, so a second disconnect finds null and
        // closes nothing.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
