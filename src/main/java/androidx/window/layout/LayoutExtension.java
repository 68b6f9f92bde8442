/*
 * Layout source contract: the callback given to setListener receives each layout change, as an
 * activity with its WindowLayoutInfo, for activities passed to bindActivity and unbindActivity.
 */
package androidx.window.layout;

import android.app.Activity;

public interface LayoutExtension {
    void setListener(OperationCallback callback);

    void bindActivity(Activity activity);

    void unbindActivity(Activity activity);
    interface OperationCallback {
        void onLayoutChanged(Activity activity, WindowLayoutInfo windowLayoutInfo);
    }
}
