/*
 * Draws a column of index strings spread evenly down the view and turns touches into letter events
 * for an OnLetterChangeListener. onTouchEvent maps the finger's y to a slot and reports a letter
 * only when it differs from the last one reported. When the finger lifts or the gesture is
 * cancelled, it clears that memory and calls onReset.
 */
package com.alvoria.phone.view.phonecode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of index letters (A-Z, more may be added). Touching or dragging over it reports the
 * letter under the finger; lifting the finger reports a reset.
 */
public class SideBar extends View {
    public final List<String> indexes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener listener;
    private String current;

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);

        void onReset();
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) {
            indexes.add(String.valueOf(c));
        }
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void addIndex(String index, int position) {
        indexes.add(position, index);
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexes.isEmpty()) {
            return;
        }
        float step = (float) getHeight() / indexes.size();
        for (int i = 0; i < indexes.size(); i++) {
            // Each letter sits in a slot of height step, and subtracting half of ascent plus
            // descent centres the glyph on the slot's middle; in a 520px view with 26 letters,
            // slot 2 is centred at y = 20 * 2.5 = 50.
            canvas.drawText(indexes.get(i), getWidth() / 2f, step * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the touch is not consumed, so it goes to the views behind.
        if (indexes.isEmpty() || listener == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = null;
            listener.onReset();
            return true;
        }
        // y as a fraction of the height, times the count, gives the slot; a finger above or below
        // the view is clamped to the first or last letter.
        int i = (int) (event.getY() / getHeight() * indexes.size());
        String letter = indexes.get(Math.max(0, Math.min(i, indexes.size() - 1)));
        // Moving within one slot sends no repeat events.
        if (!letter.equals(current)) {
            current = letter;
            listener.onLetterChange(letter);
        }
        return true;
    }
}
