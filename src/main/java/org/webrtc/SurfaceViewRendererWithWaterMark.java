/*
 * A SurfaceViewRenderer that keeps a separate WaterMarkView as a sibling in its parent
 * ConstraintLayout, not drawn into the video. Watermark settings are stored in fields and
 * forwarded to that view. showWaterMark adds the view to the parent, constrained to it and sized
 * to the screen. Each frame whose rotated size or rotation differs from the cached values, and
 * each configuration change, calls updateWaterMarkSize. That method either keeps the watermark
 * screen-sized or, when onlyCoverContent is set, fits it to the video's aspect ratio.
 */
package org.webrtc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mideto.base.log.AppLogger;

import java.util.Locale;

/**
 * Surface view renderer widget with watermark, not really add water mark on it.
 */
public class SurfaceViewRendererWithWaterMark extends SurfaceViewRenderer {
    private static final String TAG = SurfaceViewRendererWithWaterMark.class.getSimpleName();

    /**
     * Lives in this view's parent, not inside the renderer; it has no layout params until
     * showWaterMark adds it.
     */
    private WaterMarkView waterMarkView;
    private String waterMarkContent;
    private int rotateAngle, waterMarkColor, rows, columns;
    private float waterMarkTextSize;

    private WindowManager windowManager;

    /**
     * Cached rotated frame size and rotation from the last change, so onFrame can skip
     * recomputation when they are unchanged.
     */
    private int lastWidth, lastHeight, lastRotation, screenWidth, screenHeight;

    /**
     * When true, the watermark is fitted to the video's letterboxed area instead of the full
     * screen size.
     */
    private boolean onlyCoverContent;

    public SurfaceViewRendererWithWaterMark(Context context) {
        super(context);

        initData();
        initWaterView();
    }

    public SurfaceViewRendererWithWaterMark(Context context, AttributeSet attrs) {
        super(context, attrs);

        initData();
        initWaterView();
    }

    private int getScreenHeight() {
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    private int getScreenWidth() {
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private void initData() {
        waterMarkTextSize = 10;
        waterMarkColor = Color.parseColor("#4DCDCDCD");
        rotateAngle = -20;
        rows = 3;
        columns = 4;
    }

    /**
     * Called after initData so the defaults reach the view. waterMarkContent is still null at this
     * point until setWaterMarkContent supplies it.
     */
    private void initWaterView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        waterMarkView = new WaterMarkView(getContext());
        waterMarkView.setWaterMarkContent(waterMarkContent);
        waterMarkView.setWaterMarkTextSize(waterMarkTextSize);
        waterMarkView.setWaterMarkColor(waterMarkColor);
        waterMarkView.setRotateAngle(rotateAngle);
        waterMarkView.setColumns(columns);
        waterMarkView.setRows(rows);
        waterMarkView.setClickable(false);

    }

    private void updateWaterMarkSize(int width, int height, int rotation, int screenWidth, int screenHeight) {
        AppLogger.debug(TAG, String.format(Locale.ENGLISH, "updateWaterMarkSize width=%d, height=%d, rotation=%d, getWidth=%d, getHeight=%d",
                width, height, rotation, screenWidth, screenHeight));
        // Returns without change until showWaterMark has added the view to its parent and given it
        // ConstraintLayout params.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) waterMarkView.getLayoutParams();
        if (layoutParams != null) {
            boolean landVideo = width > height;
            boolean landScreen = screenWidth > screenHeight;
            if (onlyCoverContent) {
                if (landVideo) {
                    if (landScreen) {
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                    } else {
                        //portrait
                        layoutParams.width = screenWidth;
                        // Landscape video on a portrait screen is fitted by width. For example,
                        // 1280×720 on a 1080-px-wide screen gives a height of 1080*720/1280 = 607
                        // (integer division).
                        layoutParams.height = (screenWidth * height) / width;
                    }
                } else {
                    //portrait video
                    if (landScreen) {
                        // Portrait video on a landscape screen is fitted by height. For example,
                        // 720×1280 on a 1080-px-tall screen gives a width of 720*1080/1280 = 607.
                        layoutParams.width = (width * screenHeight) / height;
                        layoutParams.height = screenHeight;
                    } else {
                        //portrait
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                    }
                }
            } else {
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
            }
            AppLogger.debug(TAG, String.format(Locale.ENGLISH, "updateWaterMarkSize change layout params, landVideo: %b, landScreen: %b, width: %d, height: %d",
                    landVideo, landScreen, layoutParams.width, layoutParams.height));
        }
    }

    public int getColumns() {
        return columns;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public int getRows() {
        return rows;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    public String getWaterMarkContent() {
        return waterMarkContent;
    }

    public float getWaterMarkTextSize() {
        return waterMarkTextSize;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the cached frame values with freshly read screen dimensions, since rotation changes
        // the screen size without a new frame size.
        updateWaterMarkSize(lastWidth, lastHeight, lastRotation, getScreenWidth(), getScreenHeight());
    }

    @Override
    public void onFrame(VideoFrame frame) {
        super.onFrame(frame);
        // Rotated dimensions are compared, so a 90° turn of the same frame still triggers a resize
        // through the rotation check.
        if (lastWidth != frame.getRotatedWidth() || lastHeight != frame.getRotatedHeight() || lastRotation != frame.getRotation()) {
            lastWidth = frame.getRotatedWidth();
            lastHeight = frame.getRotatedHeight();
            lastRotation = frame.getRotation();
            screenWidth = getScreenWidth();
            screenHeight = getScreenHeight();
            AppLogger.debug(TAG, "onFrame Size Changed");
            updateWaterMarkSize(lastWidth, lastHeight, lastRotation, screenWidth, screenHeight);
        }
    }

    /**
     * Each setter stores the value and pushes it straight to the watermark view, keeping the
     * getters and the view consistent.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        waterMarkView.setColumns(columns);
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        waterMarkView.setRotateAngle(rotateAngle);
    }

    public void setRows(int rows) {
        this.rows = rows;
        waterMarkView.setRows(rows);
    }

    public void setWaterMarkColor(int waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
        waterMarkView.setWaterMarkColor(waterMarkColor);
    }

    public void setWaterMarkContent(String waterMarkContent) {
        this.waterMarkContent = waterMarkContent;
        waterMarkView.setWaterMarkContent(waterMarkContent);
    }

    public void setWaterMarkTextSize(float waterMarkTextSize) {
        this.waterMarkTextSize = waterMarkTextSize;
        waterMarkView.setWaterMarkTextSize(waterMarkTextSize);
    }

    /**
     * The parent must be a ViewGroup, and for the cast below a ConstraintLayout. Removing first
     * keeps repeated calls from adding the view twice.
     */
    public void showWaterMark(boolean show) {
        if (show) {
            ((ViewGroup) getParent()).removeView(waterMarkView);
            ((ViewGroup) getParent()).addView(waterMarkView);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) waterMarkView.getLayoutParams();
            // constrain to the parent (id 0)
            layoutParams.startToStart = 0;
            layoutParams.endToEnd = 0;
            layoutParams.topToTop = 0;
            layoutParams.bottomToBottom = 0;
            // The watermark starts at full screen size; later frames may resize it through
            // updateWaterMarkSize.
            layoutParams.width = getScreenWidth();
            layoutParams.height = getScreenHeight();
            waterMarkView.setLayoutParams(layoutParams);
        } else {
            ((ViewGroup) getParent()).removeView(waterMarkView);
        }
    }
}
