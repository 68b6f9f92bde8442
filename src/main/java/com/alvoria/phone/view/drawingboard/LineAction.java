/*
 * Straight-line item that keeps its raw endpoints in the sender's coordinates and its scaled
 * endpoints for the local canvas. Scaling divides by the source canvas size and multiplies by the
 * base size: orgX 200 on a 400-wide source with baseWidth 800 gives 400. updateLine and loadPoints
 * set both sets of endpoints, and draw recomputes the scaled ones once the base size has changed.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineAction extends BaseBoardItem {
    /**
     * Raw endpoints, measured on the source canvas.
     */
    float startX, startY, endX, endY;
    /**
     * Endpoints in the base canvas size; these are what draw paints.
     */
    float scaledStartX, scaledStartY, scaledEndX, scaledEndY;

    public LineAction(String id, String presenterName, float curWidth, float curHeight) {
        super(id, presenterName, curWidth, curHeight);
    }

    @Override
    public void updateLine(float curWidth, float curHeight, float orgX, float orgY, float curX, float curY) {
        super.updateLine(curWidth, curHeight, orgX, orgY, curX, curY);
        startX = orgX;
        startY = orgY;
        endX = curX;
        endY = curY;
        float panX = orgX / curWidth;
        float panY = orgY / curHeight;
        float pcX = curX / curWidth;
        float pcY = curY / curHeight;
        scaledStartX = panX * this.baseWidth;
        scaledStartY = panY * this.baseHeight;
        scaledEndX = pcX * this.baseWidth;
        scaledEndY = pcY * this.baseHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dirty) {
            // Divides by lastX and lastY, the source size recorded by the last updateLine, then
            // multiplies by the new base size taken from the view.
            float panX = startX / lastX;
            float panY = startY / lastY;
            float pcX = endX / lastX;
            float pcY = endY / lastY;
            scaledStartX = panX * this.baseWidth;
            scaledStartY = panY * this.baseHeight;
            scaledEndX = pcX * this.baseWidth;
            scaledEndY = pcY * this.baseHeight;
        }
        canvas.drawLine(scaledStartX, scaledStartY, scaledEndX, scaledEndY, paint);
    }

    @Override
    public void loadPoints(JSONArray actions) {
        super.loadPoints(actions);
        // Only the first entry is used, because a line needs just its two endpoints. An empty
        // array leaves the line unchanged.
        if (actions.length() > 0) {
            JSONObject action = actions.optJSONObject(0);
            // Without canvasSize, the source size equals the base size, so the scaled endpoints
            // equal the raw ones.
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
            scaledStartX = panX * this.baseWidth;
            scaledStartY = panY * this.baseHeight;
            scaledEndX = pcX * this.baseWidth;
            scaledEndY = pcY * this.baseHeight;
        }
    }
}
