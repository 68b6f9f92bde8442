/*
 * Android view that paints each item from the DrawingBoard singleton's list and publishes its
 * measured size in static fields. The board and the items read these fields as the current canvas
 * size, and items rescale on draw when these values differ from their base size.
 */
package com.alvoria.phone.view.drawingboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.mideto.base.log.AppLogger;

public class DrawingView extends View {
    private static final String TAG = DrawingView.class.getSimpleName();
    /**
     * Static and shared by every instance: the most recent onMeasure wins, and the value is 0
     * until the first measure.
     */
    public static float mCanvasWidth;
    public static float mCanvasHeight;

    public DrawingView(Context context) {
        super(context);
        initView();
    }

    public DrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public DrawingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (BoardItem action : DrawingBoard.getInstance().getActions()) {
            // Saving and restoring around each item keeps one item's canvas state changes from
            // affecting the next.
            canvas.save();
            action.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the measure specs, so the stored size is the size the parent
        // offered.
        mCanvasWidth = MeasureSpec.getSize(widthMeasureSpec);
        mCanvasHeight = MeasureSpec.getSize(heightMeasureSpec);
        AppLogger.debug(TAG, "画布尺寸：" + mCanvasWidth + "x" + mCanvasHeight);
    }
}
