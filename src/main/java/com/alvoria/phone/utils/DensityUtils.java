package com.alvoria.phone.utils;

import android.content.Context;

/**
 * dp to px (rounded) and the screen size in px.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) { return getScreenWidth(context); }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
