/*
 * Builds a drawable from a Builder's settings and a shape choice. The Builder only collects width,
 * height, text colour, font, font size and case, and its build methods pass them, with the text
 * and two colours, into the private constructor. At draw time the gradient and, if no font size
 * was set, the text size are derived from the current bounds, so the same drawable adapts to
 * whatever size it is given.
 */
package com.alvoria.phone.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text avatar: a circle or rounded rectangle filled with a diagonal gradient, the text centred on
 * it. Sizes of 0 or less mean "fill the bounds".
 */
public class TextDrawable extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int colorStart;
    private final int colorEnd;
    private final int width;
    private final int height;
    private final int fontSize;
    /** Corner radius; -1 for a circle. */
    private final int radius;

    /**
     * Reads the builder's fields once, so changing the builder afterwards leaves this drawable as
     * it is; null text becomes empty.
     */
    private TextDrawable(Builder b, String text, int colorStart, int colorEnd, int radius) {
        this.text = text == null ? "" : (b.upperCase ? text.toUpperCase() : text);
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.width = b.width;
        this.height = b.height;
        this.fontSize = b.fontSize;
        this.radius = radius;
        textPaint.setColor(b.textColor);
        textPaint.setTypeface(b.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF rect = new RectF(r);
        // A new gradient is made on each draw so it always runs from the top-left to the
        // bottom-right corner of the current bounds.
        fillPaint.setShader(new LinearGradient(r.left, r.top, r.right, r.bottom, colorStart, colorEnd, Shader.TileMode.CLAMP));
        // Only buildRound passes -1; buildRoundRect clamps its radius to 0 or more, so it never
        // yields an oval.
        if (radius < 0) {
            canvas.drawOval(rect, fillPaint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        // Without a font size, the text takes half the smaller side, e.g. 32px for 96×64 bounds.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
        // ascent is negative, so this moves the baseline to centre the glyph box: with ascent -30
        // and descent 8, y = centreY + 11.
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, rect.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the drawable takes the bounds its host gives it.
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the fill only; the text keeps its colour.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Configuration (beginConfig ... endConfig) and the shape to build. */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int textColor = 0xffffffff;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = -1;
        private boolean upperCase;

        /**
         * beginConfig and endConfig only return this, for chaining.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder toUpperCase() {
            this.upperCase = true;
            return this;
        }

        public TextDrawable buildRound(String text, int colorStart, int colorEnd) {
            return new TextDrawable(this, text, colorStart, colorEnd, -1);
        }

        public TextDrawable buildRoundRect(String text, int colorStart, int colorEnd, int radius) {
            return new TextDrawable(this, text, colorStart, colorEnd, Math.max(radius, 0));
        }
    }
}
