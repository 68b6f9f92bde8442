/*
 * Callbacks for one navigation request, each given the request URL; onNavigationError also carries
 * the failure's error code.
 */
package io.rong.imlib.navigation;

/**
 * Told of each navigation request: started, resolved, failed.
 */
public interface NavigationListener {
    void onNavigationStarted(String url);

    void onSuccess(String url);

    void onNavigationError(String url, int errorCode);
}
