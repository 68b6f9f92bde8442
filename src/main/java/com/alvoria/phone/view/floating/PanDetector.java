/*
 * A gesture detector that hands its recognised gestures to a PanHandler.
 */
package com.alvoria.phone.view.floating;

import android.content.Context;
import android.view.GestureDetector;

class PanDetector extends GestureDetector {

    PanDetector(Context context, PanHandler handler) {
        super(context, handler);
    }
}
