/*
 * Contract for registering a WindowLayoutInfo consumer for an activity, called on a given
 * executor, and for removing it again by the same consumer reference.
 */
package androidx.window.layout;

import android.app.Activity;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public interface LayoutProvider {

    void addListener(Activity activity, Executor executor,
            Consumer<WindowLayoutInfo> callback);

    void removeListener(Consumer<WindowLayoutInfo> callback);

}
