package com.alvoria.phone.view.luckyview.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/** Events of the prize wheel. */
public interface RotateListener {
    /** Each frame of the spin. */
    void onRotating(ValueAnimator animation);

    /** The spin stopped on sector {@code position} (1-based), whose title is {@code prizeTitle}. */
    void onRotateEnd(int position, String prizeTitle);

    /** The start button in the middle of the wheel was tapped. */
    void onStartClick(ImageView btnGo);
}
