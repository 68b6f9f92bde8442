package com.alvoria.phone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: shown at once on the main thread, posted to it otherwise. A gravity of
 * 0 or less keeps the system position; a duration above 0 (Toast.LENGTH_LONG, or seconds) shows
 * a long toast.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text, int gravity, int duration) {
        if (context == null || text == null) return;
        Runnable r = () -> {
            Toast toast = Toast.makeText(context.getApplicationContext(), text,
                    duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (gravity > 0) toast.setGravity(gravity, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else MAIN.post(r);
    }

    public static void show(Context context, String text) { show(context, text, 0, Toast.LENGTH_SHORT); }

    public static void showLong(Context context, String text) { show(context, text, 0, Toast.LENGTH_LONG); }

    // Other names the callers use for the same two calls
    public static void showToast(Context context, String text) { show(context, text); }
    public static void showMessage(Context context, String text) { show(context, text); }
    public static void showError(Context context, String text) { show(context, text); }
    public static void showText(Context context, String text) { show(context, text); }
    public static void showLongToast(Context context, String text) { showLong(context, text); }
    public static void showToast(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showAt(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showOnContext(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showOnActivity(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showInActivity(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showWithGravity(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
    public static void showStyled(Context context, String text, int gravity, int duration) { show(context, text, gravity, duration); }
}
