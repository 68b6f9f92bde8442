package com.alvoria.phone;

import com.mideto.ulink.poc.R;

/**
 * Attribute arrays of the app's own views (res/values/attrs.xml).
 */
public final class Styleables {
    public static final int[] CountdownCircleView = R.styleable.CountdownCircleView;
    public static final int[] RoundCornerLinearLayout = R.styleable.RoundCornerLinearLayout;
}
