/*
 * Freehand stroke drawn as a smoothed Path. Each point is kept raw in points and added to the path
 * scaled to the base canvas size. After the opening moveTo, each new point adds a quadratic curve
 * that uses the previous point as control and ends midway between the previous and current points.
 * For example, previous (10,10) and current (20,30) give quadTo(10,10,15,20). draw rebuilds the
 * path from the raw points after a size change, and loadPoints rebuilds everything from JSON.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PencilAction extends BaseBoardItem {

    Path path = new Path();
    float startX, startY;
    float lastScaledX, lastScaledY;
    /**
     * Only addPoint reads this flag, to choose between moveTo and a curve segment.
     */
    boolean first = true;
    /**
     * Raw source coordinates, kept so the path can be rebuilt at a new scale.
     */
    List<Point> points = new ArrayList<>();

    public PencilAction(String id, String presenterName, float canvasWidth, float canvasHeight) {
        super(id, presenterName, canvasWidth, canvasHeight);
    }

    @Override
    public void addPoint(float curWidth, float curHeight, float orgX, float orgY) {
        super.addPoint(curWidth, curHeight, orgX, orgY);
        points.add(new Point(orgX, orgY));
        // orgX 100 on a 500-wide source with baseWidth 1000 scales to 200.
        float scaledX = orgX / curWidth * this.baseWidth;
        float scaledY = orgY / curHeight * this.baseHeight;
        if (first) {
            first = false;
            startX = scaledX;
            startY = scaledY;
            // 第一个点需要移动到初始点
            path.moveTo(scaledX, scaledY);
        } else {
            // 画线
            path.quadTo(lastScaledX, lastScaledY, (scaledX + lastScaledX) / 2, (scaledY + lastScaledY) / 2);
        }
        lastScaledX = scaledX;
        lastScaledY = scaledY;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dirty) {
            int i = 0;
            // Rebuilds the path on every draw while dirty, dividing each point by the one source
            // size in lastX and lastY.
            path = new Path();
            for (Point point : points) {
                float scaledX = point.x / lastX * this.baseWidth;
                float scaledY = point.y / lastY * this.baseHeight;
                if (i++ == 0) {
                    startX = scaledX;
                    startY = scaledY;
                    // 第一个点需要移动到初始点
                    path.moveTo(scaledX, scaledY);
                } else {
                    // 画线
                    path.quadTo(lastScaledX, lastScaledY, (scaledX + lastScaledX) / 2, (scaledY + lastScaledY) / 2);
                }
                lastScaledX = scaledX;
                lastScaledY = scaledY;
            }
        }
        if (highlighted) {
            // Changes the colour of the paint object itself rather than a copy.
            paint.setColor(Color.YELLOW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void loadPoints(JSONArray actions) {
        super.loadPoints(actions);
        // Both the path and the point list start empty, so the JSON fully replaces the old stroke.
        path = new Path();
        points.clear();
        for (int i = 0, count = actions.length(); i < count; i++) {
            JSONObject action = actions.optJSONObject(i);
            int orgx = action.optInt("orgx");
            int orgy = action.optInt("orgy");
            points.add(new Point(orgx, orgy));
            JSONObject canvasSize = action.optJSONObject("canvasSize");
            // Without canvasSize the divisor stays 1, and the raw value is multiplied directly by
            // the base size.
            float curWidth = 1, curHeight = 1;
            if (canvasSize != null) {
                curWidth = canvasSize.optInt("canvasWidth");
                curHeight = canvasSize.optInt("canvasHeight");
            }
            float scaledX = orgx / curWidth * this.baseWidth;
            float scaledY = orgy / curHeight * this.baseHeight;
            if (i == 0) {
                startX = scaledX;
                startY = scaledY;
                // 第一个点需要移动到初始点
                path.moveTo(scaledX, scaledY);
            } else {
                // 画线
                path.quadTo(lastScaledX, lastScaledY, (scaledX + lastScaledX) / 2, (scaledY + lastScaledY) / 2);
            }
            lastScaledX = scaledX;
            lastScaledY = scaledY;
        }
    }

    /**
     * One raw coordinate pair as received, before any scaling.
     */
    static class Point {
        float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
