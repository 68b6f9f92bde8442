/*
 * Holds one text item on a drawing board and paints it. It keeps the position and font size
 * exactly as received (raw values) alongside copies scaled to the local base size. updateText and
 * loadPoints both fill the raw and the scaled fields. draw rescales from the raw values when the
 * inherited dirty flag is set, then configures the shared paint and draws the string.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.alvoria.phone.utils.NumberUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextDrawable extends BaseBoardItem {

    /**
     * Scaled drawing position passed to drawText; y is the text baseline, not its top.
     */
    float x, y;
    int fontSize;
    int color;
    String fontStyle, textDecoration;
    String text;
    /**
     * Unscaled left/top, kept with baseFontSize so draw can rescale after a size change.
     */
    float rawX, rawY;
    int baseFontSize;
    int strokeWidth;

    public TextDrawable(String drawableId, String senderPeerId, float canvasWidth, float canvasHeight) {
        super(drawableId, senderPeerId, canvasWidth, canvasHeight);
    }

    /**
     * 字体颜色转换
     */
    private int parseColor(String s) {
        // Color.parseColor throws on strings it does not recognise, so a bad value yields
        // transparent and the text is drawn invisible instead of failing the load.
        try {
            return Color.parseColor(s);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * 字体尺寸转换
     */
    private int parsePixels(String s) {
        // Only px values are read: "24px" passes "24" to NumberUtils.parseInt with 0 as its second
        // argument; "24" or an empty string give 0.
        if (!TextUtils.isEmpty(s) && s.endsWith("px")) {
            return NumberUtils.parseInt(s.substring(0, s.length() - 2), 0);
        }
        return 0;
    }

    @Override
    public void updateText(float canvasWidth, float canvasHeight, String text, int paddingLeft, int paddingTop, int fontSize, int color, String fontStyle, String textDecoration) {
        super.updateText(canvasWidth, canvasHeight, text, paddingLeft, paddingTop, fontSize, color, fontStyle, textDecoration);
        baseFontSize = fontSize;
        rawX = paddingLeft;
        rawY = paddingTop;
        this.text = text;
        // Example: with canvasWidth 400 and baseWidth 600, paddingLeft 100 gives x 150, and
        // fontSize 15 gives 22.5, truncated to 22 by the int cast.
        float x = paddingLeft / canvasWidth * baseWidth;
        float y = paddingTop / canvasHeight * baseHeight;
        this.x = x;
        this.y = y;
        this.fontSize = (int) (fontSize / canvasWidth * baseWidth);
        this.color = color;
        this.fontStyle = fontStyle;
        this.textDecoration = textDecoration;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Rescales from the raw values against the inherited lastX/lastY. Font size follows the
        // width ratio only.
        if (dirty) {
            x = rawX / lastX * baseWidth;
            y = rawY / lastY * baseHeight;
            fontSize = (int) (baseFontSize / lastX * baseWidth);
        }
        paint.setColor(color);
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        // Underline and strike-through are exclusive here; any other value leaves the paint's
        // decoration flags unchanged.
        if ("underline".equalsIgnoreCase(textDecoration)) {
            paint.setUnderlineText(true);
        } else if ("line-through".equalsIgnoreCase(textDecoration)) {
            paint.setStrikeThruText(true);
        }
        if ("oblique".equalsIgnoreCase(fontStyle)) {
            // A negative horizontal skew slants the glyphs to the right to render oblique text.
            paint.setTextSkewX(-0.5f);
        }
        // Example: strokeWidth 150 gives a paint stroke width of 1.5.
        paint.setStrokeWidth(strokeWidth / 100.0f);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void loadPoints(JSONArray points) {
        super.loadPoints(points);
        // Every entry overwrites the same fields, so the last entry in the array decides what is
        // drawn.
        for (int i = 0, len = points.length(); i < len; ++i) {
            JSONObject item = points.optJSONObject(i);
            JSONObject text = item.optJSONObject("text");
            JSONObject size = item.optJSONObject("canvasSize");
            int fontSize = parsePixels(text.optString("fontSize"));
            // Font size is scaled against the stored canvasWidth; without canvasSize the divisor
            // is 1.0, so the px value is multiplied directly by baseWidth.
            float originalSize = size == null ? 1.0f : size.optInt("canvasWidth");
            int color = parseColor(text.optString("fontColor"));
            String fontStyle = text.optString("fontStyle");
            String textDecoration = text.optString("textDecoration");
            String value = text.optString("value");
            int paddingLeft = text.optInt("left");
            int paddingTop = text.optInt("top");
            baseFontSize = fontSize;
            rawX = paddingLeft;
            rawY = paddingTop;
            this.text = value;
            // Unlike font size, position is scaled against the inherited lastX/lastY.
            x = paddingLeft / lastX * baseWidth;
            y = paddingTop / lastY * baseHeight;
            this.fontSize = (int) (fontSize / originalSize * baseWidth);
            this.color = color;
            this.fontStyle = fontStyle;
            this.textDecoration = textDecoration;
        }
    }
}
