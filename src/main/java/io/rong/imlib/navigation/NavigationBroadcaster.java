/*
 * Sends navigation events out to every registered listener, and signals completion to one optional
 * callback on its own path.
 */
package io.rong.imlib.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation 广播器 - 用于分发导航事件到多个监听器
 */
public class NavigationBroadcaster {
    private List<NavigationListener> listeners = new ArrayList<>();
    private Navigation.NavigationCallback callback = null;

    public void addListener(NavigationListener listener) {
        // Null and duplicate listeners, compared by equals, are ignored, so each listener hears an
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyStatus(String url, int status) {
        // Looping over a copy lets a listener add listeners during dispatch without a
        // ConcurrentModificationException. New listeners first hear the next event.
        List<NavigationListener> listenersCopy = new ArrayList<>(listeners);
        for (NavigationListener listener : listenersCopy) {
            listener.onNavigationError(url, status);
        }
    }

    public void notifyResolved(String url, String resolvedUrl) {
        List<NavigationListener> listenersCopy = new ArrayList<>(listeners);
        for (NavigationListener listener : listenersCopy) {
            // Only the resolved URL reaches listeners; the url argument is not passed on.
            listener.onSuccess(resolvedUrl);
        }
    }

    public void notifyMessage(String httpUrl) {
        List<NavigationListener> listenersCopy = new ArrayList<>(listeners);
        for (NavigationListener listener : listenersCopy) {
            listener.onNavigationStarted(httpUrl);
        }
    }

    public void complete() {
        // With no callback set, completion is dropped without notice.
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void setCallback(Navigation.NavigationCallback callback) {
        this.callback = callback;
    }
}
