/*
 * Collects text, angle, colour and size; show then adds a full-size view to the activity's content
 * frame, with a WatermarkDrawable that tiles the rotated text as its background. The layer is
 * tagged, so show first removes an earlier layer with the same tag and then adds the new one above
 * the existing children. Values are copied into the drawable when show runs; a later change to the
 * builder takes another show.
 */
package com.alvoria.phone.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays a repeated, rotated text over the whole content of an activity. It does not take touches;
 * a second {@link #show(Activity)} replaces the first.
 */
public class WatermarkBuilder {
    private static final String TAG = "watermark";
    private String text = "";
    /**
     * Degrees of canvas rotation; a negative value turns counter-clockwise.
     */
    private int degree = -30;
    /**
     * ARGB colour; the default is black with alpha 0x33.
     */
    private int color = 0x33000000;
    /** Text size in sp. */
    private int font = 14;

    public static WatermarkBuilder builder() {
        return new WatermarkBuilder();
    }

    public WatermarkBuilder text(String text) {
        this.text = text;
        return this;
    }

    public WatermarkBuilder degree(int degree) {
        this.degree = degree;
        return this;
    }

    public WatermarkBuilder color(int color) {
        this.color = color;
        return this;
    }

    public WatermarkBuilder font(int font) {
        this.font = font;
        return this;
    }

    public void show(Activity activity) {
        // android.R.id.content is the frame holding the activity's layout, so the layer covers all
        // of it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(TAG);
        if (old != null) {
            content.removeView(old);
        }
        View layer = new View(activity);
        layer.setTag(TAG);
        // A plain view that is not clickable does not consume touches, so they reach the views
        // below it.
        layer.setClickable(false);
        layer.setFocusable(false);
        // Converts sp to pixels with the display metrics, so the user's font scale applies.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, font, activity.getResources().getDisplayMetrics());
        layer.setBackground(new WatermarkDrawable(text, degree, color, px));
        // Added last, so it is drawn above the existing content.
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static class WatermarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int degree;

        WatermarkDrawable(String text, int degree, int color, float textSize) {
            this.text = text;
            this.degree = degree;
            paint.setColor(color);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            // Copies are spaced by three text sizes across and six text sizes between rows.
            float stepX = paint.measureText(text) + paint.getTextSize() * 3;
            float stepY = paint.getTextSize() * 6;
            // A square with the diagonal as its side covers the view at any rotation; for
            // 1080×1920 the side is about 2202px.
            int diagonal = (int) Math.hypot(r.width(), r.height());
            // save and restore keep the rotation from affecting later drawing on this canvas.
            canvas.save();
            canvas.rotate(degree, r.exactCenterX(), r.exactCenterY());
            // cover the rotated area: a square of the diagonal around the centre
            for (float y = r.exactCenterY() - diagonal / 2f; y < r.exactCenterY() + diagonal / 2f; y += stepY) {
                for (float x = r.exactCenterX() - diagonal / 2f; x < r.exactCenterX() + diagonal / 2f; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
