package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONArray;

/**
 * Contract for one drawable board element: the update methods take coordinates together with the
 * canvas size they were measured on, draw renders the element, loadPoints rebuilds it from JSON,
 * and getId lets modify, split and erase find it.
 */
public interface BoardItem {
    void addPoint(float curWidth, float curHeight, float orgX, float orgY);

    void updateText(float canvasWidth, float canvasHeight, String text, int left, int top, int fontSize, int fontColor, String fontStyle, String textDecoration);

    void updateLine(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY);

    void draw(Canvas canvas);

    void loadPoints(JSONArray actions);

    void setPaint(Paint paint);

    void updateRect(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY);

    String getId();
}
