/*
 * Logs each navigation request with its force flag and reason, then passes only the reason on to
 * Navigation.
 */
package io.rong.imlib;

import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.navigation.Navigation;

/**
 * Asks for the navigation data again; listeners of Navigation are told the request started.
 */
public class NavigationManager {
    private static final NavigationManager INSTANCE = new NavigationManager();

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    /**
     * force reaches the log line only; it does not change what Navigation is told.
     */
    public void requestNav(boolean force, String reason) {
        RemoteLog.info("NavigationManager", "requestNav force=" + force + " reason=" + reason);
        Navigation.getInstance().notifyMessage(reason);
    }
}
