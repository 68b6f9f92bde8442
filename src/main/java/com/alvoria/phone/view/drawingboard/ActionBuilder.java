/*
 * Builds and extends one drawing item at a time for a single board id, holding it in
 * currentAction. createAction picks the concrete item from a type string, setupPaint creates the
 * paint and hands it to that item, and the continue methods pass new coordinates to the same item.
 * isActive tells whether setupPaint has run, so a caller can choose between starting an item and
 * extending it. createAction must run before setupPaint or any continue method, because all of
 * them use currentAction.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionBuilder {
    private Paint paint;
    String boardId;
    float canvasWidth, canvasHeight;
    BoardItem currentAction;

    public ActionBuilder(String boardId, float canvasWidth, float canvasHeight) {
        this.boardId = boardId;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    /**
     * Returns 0 when Color.parseColor throws, for example on an unrecognised string; as an ARGB
     * int, 0 is fully transparent.
     */
    private int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }
    public BoardItem continuePencil(float curWidth, float curHeight, int orgX, int orgY) {
        currentAction.addPoint(curWidth, curHeight, orgX, orgY);
        return currentAction;
    }

    /**
     * Each element of lines is an object with an "actions" array, and each non-empty array becomes
     * one PencilAction. Its id, presenter name, colour and width come from the array's first
     * entry, while loadPoints uses every entry. Empty arrays are skipped, so the result can be
     * shorter than lines.
     */
    public List<BoardItem> loadActions(JSONArray lines) {
        List<BoardItem> actions = new ArrayList<>();
        for (int i = 0, c = lines.length(); i < c; i++) {
            JSONObject canvas = lines.optJSONObject(i);
            JSONArray items = canvas.optJSONArray("actions");
            if (items.length() > 0) {
                // A fresh builder per stroke leaves this builder's currentAction and paint
                // unchanged, so an item being drawn live is not disturbed.
                ActionBuilder ab = new ActionBuilder(boardId, canvasWidth, canvasHeight);
                JSONObject firstPoint = items.optJSONObject(0);
                // The cast holds because createAction with "pencil" always builds a PencilAction.
                PencilAction pencil = (PencilAction) ab.createAction("pencil", firstPoint.optString("id"), firstPoint.optString("presenterName"));
                ab.setupPaint(parseColor(firstPoint.optString("pencilColor")), firstPoint.optInt("pencilWidth"));
                pencil.loadPoints(items);
                actions.add(pencil);

            }
        }
        return actions;
    }

    public BoardItem continueRect(float curWidth, float curHeight, int orgX, int orgY, int curX, int curY) {
        currentAction.updateRect(curWidth, curHeight, orgX, orgY, curX, curY);
        return currentAction;
    }

    public BoardItem continueLine(float curWidth, float curHeight, int orgX, int orgY, int curX, int curY) {
        currentAction.updateLine(curWidth, curHeight, orgX, orgY, curX, curY);
        return currentAction;
    }

    public BoardItem continueText(float canvasWidth, float canvasHeight, String text, int left, int top, int fontSize, int fontColor, String fontStyle, String textDecoration) {
        currentAction.updateText(canvasWidth, canvasHeight, text, left, top, fontSize, fontColor, fontStyle, textDecoration);
        return currentAction;
    }

    public boolean isActive() {
        return paint != null;
    }

    /**
     * An unknown type leaves currentAction as it was and returns the previous item, or null if
     * there was none.
     */
    public BoardItem createAction(String type, String id, String presenterName) {
        switch (type) {
            case "pencil":
                currentAction = new PencilAction(id, presenterName, canvasWidth, canvasHeight);
                break;
            case "rect":
                currentAction = new RectAction(id, presenterName, canvasWidth, canvasHeight);
                break;
            case "straitLine":
                currentAction = new LineAction(id, presenterName, canvasWidth, canvasHeight);
                break;
            case "text":
                currentAction = new TextDrawable(id, presenterName, canvasWidth, canvasHeight);
                break;
        }
        return currentAction;
    }

    /**
     * Once this runs, isActive returns true for the rest of the builder's life, because nothing in
     * this class clears paint; one builder therefore yields one item.
     */
    public void setupPaint(int presenterColor, int strokeWidth) {
        paint = new Paint();
        paint.setColor(presenterColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);//设置抗锯齿效果
        paint.setStrokeCap(Paint.Cap.ROUND);
        currentAction.setPaint(paint);
    }
}
