/*
 * Keeps one shared Navigation instance that holds the list of service endpoints. getEndpoints
 * hands out a copy made under the instance lock.
 */
package io.rong.imlib.navigation;

import android.content.Context;

import io.rong.imlib.filetransfer.upload.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation data of the IM servers (media service endpoints among them), and its listeners.
 */
public class Navigation extends NavigationBroadcaster {
    private static final Navigation INSTANCE = new Navigation();
    private final List<ServiceEndpoint> endpoints = new ArrayList<>();

    public interface NavigationCallback {
        void onComplete();
    }

    public static Navigation getInstance() {
        return INSTANCE;
    }

    /** The media upload endpoints that navigation gave; none until navigation has resolved. */
    public synchronized List<ServiceEndpoint> getEndpoints(Context context) {
        // The copy is made under synchronized, so a later change to endpoints never appears in a
        // list already returned and cannot break a caller's iteration over it.
        return new ArrayList<>(endpoints);
    }
}
