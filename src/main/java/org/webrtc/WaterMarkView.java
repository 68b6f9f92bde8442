/*
 * Draws one string repeated in a rows by columns grid across the view. onDraw splits the size into
 * equal cells and draws the text centred in each, rotating the canvas about that centre. Every
 * setter stores its value and calls invalidate, so the next draw uses it.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * The watermark laid over a video renderer: its text drawn in rows x columns cells, each turned by
 * the rotate angle about the cell centre. Text size is in sp.
 */
public class WaterMarkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String waterMarkContent;
    private int rotateAngle;
    private int rows = 1;
    private int columns = 1;

    public WaterMarkView(Context context) {
        super(context);
        // Centre alignment makes the x passed to drawText the horizontal middle of the text; y is
        // the baseline.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty content draws nothing.
        if (TextUtils.isEmpty(waterMarkContent)) {
            return;
        }
        // A count of 0 makes the cell size infinite, but the matching loop then runs zero times,
        // so nothing is drawn.
        float cellWidth = getWidth() / (float) columns;
        float cellHeight = getHeight() / (float) rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Cell centre: in a 300 px wide view with 3 columns, the centres are at 50, 150
                // and 250.
                float x = (column + 0.5f) * cellWidth;
                float y = (row + 0.5f) * cellHeight;
                // save and restore bracket each rotation, so one cell's turn does not add to the
                // next.
                canvas.save();
                canvas.rotate(rotateAngle, x, y);
                canvas.drawText(waterMarkContent, x, y, paint);
                canvas.restore();
            }
        }
    }

    public void setWaterMarkContent(String waterMarkContent) {
        this.waterMarkContent = waterMarkContent;
        invalidate();
    }

    public void setWaterMarkTextSize(float waterMarkTextSize) {
        // Converts sp to px with the display metrics, so the text follows the user's font scale.
        // For example, 12 sp at a scale of 2.0 becomes 24 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, waterMarkTextSize, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setWaterMarkColor(int waterMarkColor) {
        paint.setColor(waterMarkColor);
        invalidate();
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void setColumns(int columns) {
        this.columns = columns;
        invalidate();
    }

    public void setRows(int rows) {
        this.rows = rows;
        invalidate();
    }
}
