/*
 * A scale gesture detector that reports pinches to a ScaleHandler; its touch override passes
 * events straight to the platform detector.
 */
package com.alvoria.phone.view.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PinchDetector extends ScaleGestureDetector {

    PinchDetector(Context context, ScaleHandler handler) {
        super(context, handler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
