/*
 * Process-wide singleton that turns incoming whiteboard JSON events into BoardItems kept in one
 * shared list, which DrawingView draws. An "inputting" event registers an ActionBuilder under the
 * event id, later events with that id create or extend that builder's single item, and "finished"
 * drops the builder. Events for an id with no builder are ignored. Events whose action is not a
 * shape use actionType to modify, split, erase or clear items already in the list. replayHistory
 * sends stored events through the same path.
 */
package com.alvoria.phone.view.drawingboard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.alvoria.phone.utils.NumberUtils;
import com.mideto.base.log.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawingBoard {

    private static final String TAG = DrawingBoard.class.getSimpleName();
    private static final DrawingBoard INSTANCE = new DrawingBoard();
    /**
     * 缓存不同画布操作中的行为
     */
    private final Map<String, ActionBuilder> boards = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets onDraw iterate on the UI thread while events add or remove items,
     * since each iterator works on a snapshot.
     */
    private final List<BoardItem> actions = new CopyOnWriteArrayList<>();
    /**
     * Set by setView and cleared by reset; while it is null, changes are stored but no redraw is
     * requested.
     */
    private DrawingView view;

    private DrawingBoard() {
    }

    private int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "24px" gives the string "24", which is passed to NumberUtils.parseInt with 0 as its
     * fallback. An empty value, or one without the "px" suffix such as "24pt", gives 0.
     */
    private int parsePixels(String px) {
        return TextUtils.isEmpty(px) || !px.endsWith("px") ? 0 : NumberUtils.parseInt(px.substring(0, px.length() - 2), 0);
    }

    public static DrawingBoard getInstance() {
        return INSTANCE;
    }

    private void invalidateView() {
        // Reading the field once into a local keeps the null check and the invalidate call on the
        // same object, even if setView or reset runs in between.
        View view = this.view;
        if (view != null) view.invalidate();
    }

    public List<BoardItem> getActions() {
        return actions;
    }

    public void handleEvent(JSONObject event) {
        String sEvent = event.optString("event");
        String action = event.optString("action");
        String id = event.optString("id");
        JSONObject canvasSize = event.optJSONObject("canvasSize");
        // Defaults to the local view size. A canvasSize object from the sender replaces both
        // values, and optInt yields 0 for a missing key.
        float canvasWidth = DrawingView.mCanvasWidth, canvasHeight = DrawingView.mCanvasHeight;
        if (canvasSize != null) {
            canvasWidth = canvasSize.optInt("canvasWidth");
            canvasHeight = canvasSize.optInt("canvasHeight");
        }
        if ("inputting".equalsIgnoreCase(sEvent)) {
            AppLogger.debug(TAG, "开始输入");
            // A repeated "inputting" with the same id replaces the builder, so the next drawing
            // event starts a new item instead of extending the old one.
            ActionBuilder actionBuilder = new ActionBuilder(id, DrawingView.mCanvasWidth, DrawingView.mCanvasHeight);
            boards.put(id, actionBuilder);
        } else if ("finished".equalsIgnoreCase(sEvent)) {
            AppLogger.debug(TAG, "结束输入");
            // After this, drawing events with the id are ignored until another "inputting"
            // arrives.
            boards.remove(id);
        } else {
            ActionBuilder builder = boards.get(id);
            // With no builder for the id, the event is dropped and the view is not invalidated.
            if (builder != null) {
                if ("pencil".equalsIgnoreCase(action)) {
                    int orgx = event.optInt("orgx");
                    int orgy = event.optInt("orgy");
                    BoardItem effect;
                    // The first pencil event finds the builder inactive: it creates the item, sets
                    // its paint and adds it to the list exactly once. Later events only append
                    // points to that same item.
                    if (builder.isActive()) {
                        effect = builder.continuePencil(canvasWidth, canvasHeight, orgx, orgy);
                    } else {
                        // The event id becomes the item id, so modify, split and erase events
                        // later find the item by that id.
                        builder.createAction(action, id, event.optString("presenterName"));
                        int presenterColor = parseColor(event.optString("pencilColor"));
                        int strokeWidth = event.optInt("pencilWidth");
                        builder.setupPaint(presenterColor, strokeWidth);
                        effect = builder.continuePencil(canvasWidth, canvasHeight, orgx, orgy);
                        actions.add(effect);
                    }
                } else if ("straitLine".equalsIgnoreCase(action)) {
                    int orgx = event.optInt("orgx");
                    int orgy = event.optInt("orgy");
                    int curx = event.optInt("curx");
                    int cury = event.optInt("cury");
                    BoardItem effect;
                    // The first straitLine event creates the LineAction and adds it once. Later
                    // events update that same item. Color and width come from the rect fields.
                    if (builder.isActive()) {
                        effect = builder.continueLine(canvasWidth, canvasHeight, orgx, orgy, curx, cury);
                    } else {
                        builder.createAction(action, id, event.optString("presenterName"));
                        int presenterColor = parseColor(event.optString("rectColor"));
                        int strokeWidth = event.optInt("rectWidth");
                        builder.setupPaint(presenterColor, strokeWidth);
                        effect = builder.continueLine(canvasWidth, canvasHeight, orgx, orgy, curx, cury);
                        actions.add(effect);
                    }
                } else if ("rect".equalsIgnoreCase(action)) {
                    int orgx = event.optInt("orgx");
                    int orgy = event.optInt("orgy");
                    int curx = event.optInt("curx");
                    int cury = event.optInt("cury");
                    BoardItem effect;
                    if (builder.isActive()) {
                        effect = builder.continueRect(canvasWidth, canvasHeight, orgx, orgy, curx, cury);
                    } else {
                        builder.createAction(action, id, event.optString("presenterName"));
                        int presenterColor = parseColor(event.optString("rectColor"));
                        int strokeWidth = event.optInt("rectWidth");
                        builder.setupPaint(presenterColor, strokeWidth);
                        effect = builder.continueRect(canvasWidth, canvasHeight, orgx, orgy, curx, cury);
                        actions.add(effect);
                    }
                } else if ("text".equalsIgnoreCase(action)) {
                    JSONObject textContent = event.optJSONObject("text");
                    int fontSize = parsePixels(textContent.optString("fontSize"));
                    int fontColor = parseColor(textContent.optString("fontColor"));
                    String fontStyle = textContent.optString("fontStyle");
                    String textDecoration = textContent.optString("textDecoration");
                    String text = textContent.optString("value");
                    int left = textContent.optInt("left");
                    int top = textContent.optInt("top");
                    BoardItem effect;
                    if (builder.isActive()) {
                        effect = builder.continueText(canvasWidth, canvasHeight, text, left, top, fontSize, fontColor, fontStyle, textDecoration);
                    } else {
                        // The presenter name is read from the nested text object, not from the
                        // event itself. A stroke width of 0 gives a hairline paint.
                        builder.createAction(action, id, textContent.optString("presenterName"));
                        builder.setupPaint(fontColor, 0);
                        effect = builder.continueText(canvasWidth, canvasHeight, text, left, top, fontSize, fontColor, fontStyle, textDecoration);
                        actions.add(effect);
                    }
                } else {
                    // Reached only when the builder for the id exists and action names no shape.
                    // An unknown actionType returns before invalidating.
                    String actionType = event.optString("actionType");
                    if ("modify".equalsIgnoreCase(actionType)) {
                        // Only the first item whose id matches has its geometry replaced from
                        // newAction's "actions" array. When nothing matches, the method returns
                        // without a redraw.
                        String targetId = event.optString("targetId");
                        JSONObject newAction = event.optJSONObject("newAction");
                        JSONArray ashActions = newAction.optJSONArray("actions");
                        Iterator<BoardItem> boardItemIterator = this.actions.iterator();
                        boolean found = false;
                        while (boardItemIterator.hasNext()) {
                            BoardItem boardItem = boardItemIterator.next();
                            if (TextUtils.equals(boardItem.getId(), targetId)) {
                                boardItem.loadPoints(ashActions);
                                found = true;
                                break;
                            }
                        }
                        if (!found) return;
                    } else if ("split".equalsIgnoreCase(actionType)) {
                        String targetId = event.optString("targetId");
                        // idx holds the matched item's position before removal, so the replacement
                        // items take its place. For example, with [a, b, c] and target b, idx is 1
                        // and the result is [a, n1, n2, c]. Removing while looping is allowed
                        // because the copy-on-write loop runs on a snapshot.
                        int idx = -1;
                        boolean found = false;
                        for (BoardItem boardItem : this.actions) {
                            idx++;
                            if (TextUtils.equals(boardItem.getId(), targetId)) {
                                this.actions.remove(boardItem);
                                found = true;
                                break;
                            }
                        }
                        if (!found) return;
                        // loadActions builds each stroke with its own builder, so this builder's
                        // live item stays as it is.
                        List<BoardItem> newAction = builder.loadActions(event.optJSONArray("newAction"));
                        this.actions.addAll(idx, newAction);
                    } else if ("erase".equalsIgnoreCase(actionType)) {
                        String targetId = event.optString("targetId");
                        Iterator<BoardItem> boardItemIterator = this.actions.iterator();
                        boolean found = false;
                        while (boardItemIterator.hasNext()) {
                            BoardItem boardItem = boardItemIterator.next();
                            if (TextUtils.equals(boardItem.getId(), targetId)) {
                                // remove uses equals, which here means the same id and class, so
                                // the matched item is the one removed.
                                actions.remove(boardItem);
                                found = true;
                                break;
                            }
                        }
                        if (!found) return;
                    } else if ("clear".equalsIgnoreCase(actionType)) {
                        // Removes every item but keeps registered builders, so drawing with an
                        // open id continues on the same builder.
                        actions.clear();
                    } else {
                        // 不支持的事件类型
                        return;
                    }
                }
                invalidateView();
            }
        }
    }

    /**
     * Each entry of the "canvas" array has an id and an "actions" list of stored events. A builder
     * is registered under the board id for the whole replay, so stored events carrying that id
     * pass the builder check in handleEvent. Registering replaces any builder already under the
     * id, and the removal afterwards leaves none. Entries without an actions array are skipped.
     */
    public void replayHistory(JSONObject data) {
        if (data == null) return;
        // 历史画板列表
        JSONArray res = data.optJSONArray("canvas");
        if (res == null) {
            return;
        }
        for (int i = 0, count = res.length(); i < count; i++) {
            JSONObject board = res.optJSONObject(i);
            String boardId = board.optString("id");
            JSONArray history = board.optJSONArray("actions");
            if (history == null) continue;
            ActionBuilder actionBuilder = new ActionBuilder(boardId, DrawingView.mCanvasWidth, DrawingView.mCanvasHeight);
            boards.put(boardId, actionBuilder);
            for (int j = 0, hc = history.length(); j < hc; j++) {
                JSONObject action = history.optJSONObject(j);
                handleEvent(action);
            }
            boards.remove(boardId);
        }
    }

    /**
     * Drops the view as well, so invalidateView does nothing until setView is called again.
     */
    public void reset() {
        view = null;
        boards.clear();
        actions.clear();
    }

    public void setView(DrawingView view) {
        this.view = view;
    }
}
