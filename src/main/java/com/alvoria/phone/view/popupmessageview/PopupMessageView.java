/*
 * Shows notices as coloured text rows in a PopupWindow that drops down from an anchor and takes no
 * touches. show adds a row on the main thread, trims the stack to the height limit and schedules
 * the row's removal. The window opens with the first row and closes when a removal empties it.
 * attach must run first, or rows are added with no window to show them.
 */
package com.alvoria.phone.view.popupmessageview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stack of short notices below an anchor view. Each notice stays {@link #DURATION_MS} ms; the
 * newest is at the bottom, and when the stack grows past the maximum height the oldest goes.
 */
public class PopupMessageView extends LinearLayout {
    static final long DURATION_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow window;
    private View anchor;
    private int offsetX;
    private int offsetY;
    private int maxHeight;

    public PopupMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Places the notices at (x, y) below {@code anchor}, {@code width} wide (a size or
     * MATCH_PARENT / WRAP_CONTENT), at most {@code maxHeight} high.
     */
    public PopupMessageView attach(View anchor, int x, int y, int width, int maxHeight) {
        this.anchor = anchor;
        this.offsetX = x;
        this.offsetY = y;
        this.maxHeight = maxHeight;
        // Neither focusable nor touchable, so the notices never take input from the screen
        // beneath.
        window = new PopupWindow(this, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setTouchable(false);
        return this;
    }

    /** From any thread: the notice is shown on the main thread. */
    public void show(PopupMessage message) {
        // Views may only change on the main thread, so calls from other threads are re-posted
        // there and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> show(message));
            return;
        }
        TextView row = new TextView(getContext());
        // 8dp in pixels; half of it is the vertical padding and the gap between rows.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setTextColor(Color.WHITE);
        row.setBackgroundColor(message.getType().color);
        row.setText(message.getText());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad / 2;
        addView(row, lp);
        trim();
        // A row already dropped by trim is no longer a child, so its timer only repeats the empty
        // check.
        handler.postDelayed(() -> remove(row), DURATION_MS);
        // showAsDropDown needs the anchor attached to a window; until it is, rows collect and
        // appear with a later notice.
        if (window != null && !window.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            window.showAsDropDown(anchor, offsetX, offsetY, Gravity.START);
        }
    }

    private void trim() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The newest row is always kept, even if it alone is taller than maxHeight; a maxHeight of
        // 0 or less turns trimming off.
        while (getChildCount() > 1 && maxHeight > 0 && getMeasuredHeight() > maxHeight) {
            removeViewAt(0);
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    private void remove(View row) {
        removeView(row);
        // The next show opens the window again.
        if (getChildCount() == 0 && window != null) {
            window.dismiss();
        }
    }
}
