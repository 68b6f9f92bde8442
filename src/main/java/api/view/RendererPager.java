/*
 * Lays its RendererGrid children side by side, each one pager-width wide, and pages between them
 * by dragging with a snap to the nearest page on release. dispatchTouchEvent gives each event to a
 * GestureDetector whose onScroll moves the content with scrollBy, blocked at the first and last
 * page. onTouchEvent records the offset, works out the page index and on ACTION_UP starts a
 * Scroller that computeScroll advances each frame. The rendererGrids list mirrors the child order,
 * and position, scrollX and mScrolled are shared by touch handling, gesture handling and removal.
 */
package api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.mideto.base.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RendererPager extends FrameLayout {
    private static final String TAG = RendererPager.class.getSimpleName();
    private final Scroller scroller;
    /**
     * Last horizontal offset, saved on ACTION_MOVE and after removal. It is the start of the snap
     * on ACTION_UP and the input to onScroll's edge checks.
     */
    private int scrollX;
    /**
     * Set on ACTION_MOVE when the absolute scroll offset passes the touch slop, so on any page but
     * the first the first move sets it.
     */
    private boolean mScrolled;
    /**
     * Index of the current page, used to snap and by resetScale.
     */
    private int position;
    private final List<RendererGrid> rendererGrids = new ArrayList<>();

    public RendererPager(Context context) {
        super(context);
        scroller = new Scroller(getContext());
    }

    public RendererPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(getContext());
    }

    public RendererPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(getContext());
    }

    private void scrollToPage(int position) {
        // Clamps to [0, childCount-1]. With 3 children at width 1080, position 5 becomes 2 and the
        // scroll goes to 2160. With no children, -1 is raised to 0.
        position = Math.min(position, getChildCount() - 1);
        position = Math.max(position, 0);
        scrollTo(position * getWidth(), 0);
    }

    /**
     * position must be a valid index into rendererGrids. Other grids in scale mode are reset only
     * when the current grid is not in scale mode.
     */
    private void resetScale() {
        RendererGrid rendererGrid = rendererGrids.get(position);
        AppLogger.debug(TAG, "还原, position: " + position + ", scaleMode: " + rendererGrid.isScaleMode());
        if (!rendererGrid.isScaleMode()) {
            for (RendererGrid grid : rendererGrids) {
                if (grid.isScaleMode()) {
                    grid.resetScaleMode();
                }
            }
        }
    }

    public void addRendererGrid(RendererGrid rendererGrid) {
        // Inserts at the front, so the new grid becomes page 0 and the others shift right, while
        // position stays the same.
        addRendererGrid(rendererGrid, 0);
    }

    public void addRendererGrid(RendererGrid rendererGrid, int index) {
        // The list and the children take the same index, so list entry i stays child i. resetScale
        // reads the list, and getRendererGridAt reads the children.
        rendererGrids.add(index, rendererGrid);
        addView(rendererGrid, index);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, its current x is applied and postInvalidate asks for another
        // frame, so the snap animates until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do, so dragging works even when a
        // child consumes the touch. Its return value is ignored.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public RendererGrid getRendererGridAt(int index) {
        return (RendererGrid) getChildAt(index);
    }

    public List<RendererGrid> getRendererGrids() {
        return rendererGrids;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        AppLogger.debug(TAG, "onLayout: changed=" + changed + ", childCount=" + getChildCount() + ", currentPosition=" + position);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // Child i spans [i*width, (i+1)*width). At width 1080, child 1 spans 1080 to 2160, and
            // scrolling by whole widths brings each child into view.
            childAt.layout(i * getWidth(), t, (i + 1) * getWidth(), b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollX = getScrollX();
                if (scrollX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mScrolled = true;
                }
                // Rounds to the nearest page. At width 1080, offset 1700 gives (1700+540)/1080 =
                // 2, while 1500 gives 1. The two checks below pin the result to the last and first
                // pages.
                position = (scrollX + getWidth() / 2) / getWidth();
                if (scrollX >= getWidth() * (rendererGrids.size() - 1)) {
                    position = rendererGrids.size() - 1;
                }
                if (scrollX <= 0) {
                    position = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // dx is position*width minus scrollX. Offset 1700 with position 2 at width 1080
                // gives dx 460, ending at 2160.
                scroller.startScroll(scrollX, 0, -(scrollX - position * getWidth()), 0);
                invalidate();

                if (mScrolled) {
                    resetScale();
                }
                break;
        }
        // Claiming every event keeps MOVE and UP coming to this view.
        return true;
    }

    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {

        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //在边界，禁止滑动
            boolean atEdge = false;
            // start stays 0 unless e1 is the down event.
            int start = 0;
            if (e1.getAction() == MotionEvent.ACTION_DOWN) {
                start = (int) e1.getX();
            }
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                int end = (int) e2.getX();
                //第一个view，禁止右移，最后一个，禁止左移。
                if (end - start < 0 && scrollX >= getWidth() * (rendererGrids.size() - 1)) {
                    atEdge = true;
                } else if (end - start > 0 && scrollX <= 0) {
                    atEdge = true;
                }
            }
            if (!atEdge) {
                // distanceX is the previous x minus the current x, so a leftward drag is positive
                // and raises the offset toward later pages.
                scrollBy((int) distanceX, 0);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    public void removeRendererGrid(int index) {
        // Only the list removal is range-checked. removeViewAt runs for any index.
        if ((index < rendererGrids.size()) && (index >= 0)) {
            rendererGrids.remove(index);
        }
        removeViewAt(index);
        // Steps back one page, clamped to the remaining children. The position field and the
        // last scroll offset follow the new page.
        position = Math.max(Math.min(position - 1, getChildCount() - 1), 0);
        scrollToPage(position);
        // Syncs the saved offset with the new page, so the next snap and edge check start from
        // where the pager now is.
        scrollX = getScrollX();
    }

    /**
     * Removes by reference from both the list and the children, leaving position and the scroll
     * offset as they are.
     */
    public void removeRendererGrid(RendererGrid rendererGrid) {
        rendererGrids.remove(rendererGrid);
        removeView(rendererGrid);
    }
}
