/*
 * Forwards each group-call signal to whatever MapListener the shared holder holds when the signal
 * arrives. While the holder is empty, signals are dropped.
 */
package io.rong.imlib;

import io.rong.imlib.ipc.ListenerHolder;

import java.util.Map;

public class MapCallbackAdapter extends GroupCallSignalListener.Stub {
    private ListenerHolder<MapListener> holder;

    public MapCallbackAdapter(ListenerHolder<MapListener> holder) {
        this.holder = holder;
    }

    @Override
    public void onSignal(Map params) {
        MapListener listener = this.holder.listener;
        if (listener != null) {
            listener.onSignal(params);
        }
    }
}
