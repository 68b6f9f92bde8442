/*
 * Scales and fades each ViewPager2 page by its distance from the centred position, clamped at one
 * page, so pages further out stay at the minimum size and alpha.
 */
package com.alvoria.phone.view;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Banner pages shrink and fade as they move away from the centre: the current page is at full
 * size, a page one position away at {@link #MIN_SCALE}.
 */
public class BannerPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // Example: position -0.5 gives distance 0.5, scale 1 - 0.15 × 0.5 = 0.925 and alpha 1 -
        // 0.4 × 0.5 = 0.8.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
