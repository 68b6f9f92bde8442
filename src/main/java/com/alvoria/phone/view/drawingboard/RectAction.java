/*
 * Rectangle item defined by two opposite corners, the drag origin and the current point. It keeps
 * those corners raw and the four edges scaled to the base canvas size, using the same
 * divide-then-multiply scaling as LineAction. updateRect and loadPoints set both, and draw
 * recomputes the edges once the base size has changed.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONObject;

public class RectAction extends BaseBoardItem {

    /**
     * Raw corners, measured on the source canvas.
     */
    private float startX, startY, endX, endY;
    /**
     * Edges in the base canvas size; these are what drawRect receives.
     */
    private float left, top, right, bottom;

    public RectAction(String id, String presenterName, float curWidth, float curHeight) {
        super(id, presenterName, curWidth, curHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dirty) {
            // Scales with the source size that the last updateRect stored in lastX and lastY.
            float panX = startX / lastX;
            float panY = startY / lastY;
            float pcX = endX / lastX;
            float pcY = endY / lastY;
            left = panX * this.baseWidth;
            top = panY * this.baseHeight;
            right = pcX * this.baseWidth;
            bottom = pcY * this.baseHeight;
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void loadPoints(JSONArray actions) {
        super.loadPoints(actions);
        if (actions.length() > 0) {
            JSONObject action = actions.optJSONObject(0);
            // Only the first entry is read. Without canvasSize the source size equals the base
            // size, so the edges equal the raw corners.
            float curWidth = this.baseWidth;
            float curHeight = this.baseHeight;
            JSONObject canvasSize = action.optJSONObject("canvasSize");
            if (canvasSize != null) {
                curWidth = canvasSize.optInt("canvasWidth");
                curHeight = canvasSize.optInt("canvasHeight");
            }
            int orgx = action.optInt("orgx");
            int orgy = action.optInt("orgy");
            int curx = action.optInt("curx");
            int cury = action.optInt("cury");
            startX = orgx;
            startY = orgy;
            endX = curx;
            endY = cury;
            float panX = startX / curWidth;
            float panY = startY / curHeight;
            float pcX = endX / curWidth;
            float pcY = endY / curHeight;
            left = panX * this.baseWidth;
            top = panY * this.baseHeight;
            right = pcX * this.baseWidth;
            bottom = pcY * this.baseHeight;
        }
    }

    @Override
    public void updateRect(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY) {
        super.updateRect(curWidth, curHeight, orgX, orgY, curX, curY);
        this.startX = orgX;
        this.startY = orgY;
        this.endX = curX;
        this.endY = curY;
        float panX = orgX / curWidth;
        float panY = orgY / curHeight;
        float pcX = curX / curWidth;
        float pcY = curY / curHeight;
        left = panX * this.baseWidth;
        top = panY * this.baseHeight;
        right = pcX * this.baseWidth;
        bottom = pcY * this.baseHeight;
    }
}
