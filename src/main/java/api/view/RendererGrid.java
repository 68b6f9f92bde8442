/*
 * Lays out RendererView children in rows of columnCount cells, each an equal share of the grid's
 * size. onViewAdded gives each child a double-click toggle that sets or clears scaledView and asks
 * for a new layout. In that state the child is measured to the full size and placed at the origin,
 * and the other children are set GONE. Every child must be a RendererView, since onViewAdded and
 * getViewType cast to it. columnCount must be 1 or more, because measuring and layout divide by
 * it.
 */
package api.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the video wall: its RendererViews in a grid of 1 or 2 columns. A double click on a
 * view fills the page with it (scale mode) until a second double click or resetScaleMode.
 */
public class RendererGrid extends ViewGroup {
    private int columnCount = 1;
    private View scaledView;

    public RendererGrid(Context context) {
        super(context);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    /**
     * The type of the views it holds; null while empty.
     */
    public RendererView.ViewType getViewType() {
        return getChildCount() == 0 ? null : ((RendererView) getChildAt(0)).getViewType();
    }

    public boolean isScaleMode() {
        return scaledView != null;
    }

    public void resetScaleMode() {
        scaledView = null;
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ((RendererView) child).setOnDoubleClickListener(view -> {
            // With nothing scaled, the tapped view fills the page. Once something is scaled, the
            // other views are GONE, so a second double click can only come from the scaled view,
            // and it restores the grid.
            scaledView = scaledView == null ? view : null;
            requestLayout();
        });
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Clears the scale state so the page does not stay in scale mode for a view that is no
        // longer there.
        if (child == scaledView) {
            scaledView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Rows are the ceiling of children over columns, and at least 1. For example, 3 children
        // in 2 columns on 1080x1920 gives 2 rows, so each cell is 540x960.
        int rows = Math.max(1, (getChildCount() + columnCount - 1) / columnCount);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean full = child == scaledView;
            child.measure(MeasureSpec.makeMeasureSpec(full ? width : width / columnCount, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(full ? height : height / rows, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // In scale mode only the scaled view shows.
            child.setVisibility(scaledView == null || child == scaledView ? VISIBLE : GONE);
            // A cell's position is its column and row index times the child's own measured size.
            // That only works because every non-scaled child was measured to the same cell size.
            int left = child == scaledView ? 0 : (i % columnCount) * child.getMeasuredWidth();
            int top = child == scaledView ? 0 : (i / columnCount) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
