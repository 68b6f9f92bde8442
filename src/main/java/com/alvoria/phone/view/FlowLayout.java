/*
 * A ViewGroup that places children left to right and wraps to a new row when the next child would
 * exceed its measured width. onMeasure computes each child's rectangle into the children list,
 * together with the group's own size. onLayout only replays those stored rectangles, so it depends
 * on an earlier onMeasure for the same children. Children must carry LinearLayout.LayoutParams,
 * because their margins are read through that cast.
 */
package com.alvoria.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Holds one {left, top, right, bottom} array per child, in child order, and is rebuilt on
     * every measure.
     */
    private List<int[]> children = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int[] locate = children.get(i);
            child.layout(locate[0], locate[1], locate[2], locate[3]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this group's measured size first, so getMeasuredWidth below gives
        // the available width that decides when a row wraps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        children.clear();
        int count = getChildCount();
        int maxHeight = 0;          //wrap_content时使用的高
        int placedRowsHeight = 0;   //已排列各行的累计高
        int rowWidth = 0;           //当前行已用的宽
        int widestRowWidth = 0;     //已测量出的所有子view所能占用的最大宽
        int rowTop = 0;             //当前行的顶部位置

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams lp   = (LinearLayout.LayoutParams) child.getLayoutParams();
            int viewHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (i == 0){
                maxHeight = viewHeight;
            }
            boolean newline = false;
            // For example, with an available width of 300, 250 already used in the row, and a 60px
            // child with 5px margins on each side: 5 + 250 + 60 + 5 = 320 > 300, so the child
            // starts a new row.
            int useWidth = lp.leftMargin + rowWidth + child.getMeasuredWidth() + lp.rightMargin;
            if (useWidth > getMeasuredWidth()) {
                rowWidth = 0;
                maxHeight = placedRowsHeight + viewHeight;
                // A new row starts below the lowest bottom edge placed so far, margins included.
                rowTop = placedRowsHeight;
                newline = true;
            }
            // placedRowsHeight keeps the lowest bottom edge seen so far. maxHeight is set equal to
            // it on every pass, which overrides the earlier assignments.
            placedRowsHeight = Math.max(rowTop + viewHeight, placedRowsHeight);
            maxHeight = placedRowsHeight;
            // The rectangle includes the left and top margins but not the right one. For example,
            // rowWidth 0, left margin 5, width 60, top margin 4, rowTop 40 and height 30 give {5,
            // 44, 65, 74}.
            children.add(new int[]{rowWidth + lp.leftMargin, lp.topMargin + rowTop, lp.leftMargin + rowWidth + child.getMeasuredWidth(), lp.topMargin + rowTop + child.getMeasuredHeight()});
            rowWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            if (rowWidth > widestRowWidth) {
                widestRowWidth = rowWidth;
            }
        }

        //若flowlayout宽度为wrap_content,那么宽度就是最宽一行的宽
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec): widestRowWidth;
        //若flowlayout高度为wrap_content,那么高度就是maxHeight
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        // In AT_MOST or UNSPECIFIED mode, the content extents are used as they are and are not
        // clamped to the spec size.
        setMeasuredDimension(w, h);
    }
}
