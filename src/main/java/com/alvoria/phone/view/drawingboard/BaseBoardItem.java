/*
 * Shared state and default behaviour for board items. Each update method records the canvas size
 * its coordinates were measured on in lastX and lastY. draw compares the item's base size with the
 * view's static size and sets dirty when they differ, so subclasses can rescale from their stored
 * raw coordinates. Two items are equal only when their exact classes and ids match.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Objects;

import org.json.JSONArray;

public abstract class BaseBoardItem implements BoardItem {

    /**
     * 行为ID
     */
    String id;
    /**
     * 行为发起者（所属用户）
     */
    String presenterName;
    /**
     * 上一次绘制时所使用的画布基准宽度和高度
     */
    float baseWidth;
    float baseHeight;
    /**
     * Holds a canvas width, not a point position: subclasses divide raw coordinates by lastX and
     * lastY when rescaling.
     */
    float lastX;
    float lastY;
    Paint paint;
    /**
     * PencilAction is the only subclass that reads this.
     */
    boolean highlighted = false;
    /**
     * 尺寸发生改变
     */
    boolean dirty = false;

    public BaseBoardItem(String id, String presenterName, float baseWidth, float baseHeight) {
        this.id = id;
        this.presenterName = presenterName;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    @Override
    public void addPoint(float curWidth, float curHeight, float orgX, float orgY) {
        lastX = curWidth;
        lastY = curHeight;
    }

    @Override
    public void updateText(float canvasWidth, float canvasHeight, String text, int left, int top, int fontSize, int fontColor, String fontStyle, String textDecoration) {
        lastX = canvasWidth;
        lastY = canvasHeight;
    }

    @Override
    public void updateLine(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY) {
        lastX = curWidth;
        lastY = curHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing resets dirty, so after the first size change every later draw by a subclass
        // recomputes its scaled geometry.
        if (this.baseWidth != DrawingView.mCanvasWidth || this.baseHeight != DrawingView.mCanvasHeight) {
            this.baseWidth = DrawingView.mCanvasWidth;
            this.baseHeight = DrawingView.mCanvasHeight;
            dirty = true;
        }
    }

    @Override
    public void loadPoints(JSONArray actions) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a pencil and a line that share an id are not equal; hashCode
        // also uses only id, which keeps it consistent with this.
        if (o == null || getClass() != o.getClass()) return false;
        BaseBoardItem action = (BaseBoardItem) o;
        return Objects.equals(id, action.id);
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public void updateRect(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY) {
        lastX = curWidth;
        lastY = curHeight;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
