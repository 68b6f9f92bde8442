/*
 * Handler bound to whichever Looper the caller passes in, with no added behavior.
 */
package signin.handler;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHandler extends Handler {

    public MainLooperHandler(Looper looper) {
        super(looper);
    }
}
