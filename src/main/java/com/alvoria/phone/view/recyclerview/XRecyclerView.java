/*
 * Wraps the adapter it is given in a WrapAdapter that adds a refresh header as the first row and,
 * while load-more is on, a footer as the last row. observer passes the inner adapter's changes on
 * to the wrapper. onTouchEvent grows the header as the user drags down at the top of the list and
 * starts a refresh if it is let go tall enough. onScrollStateChanged starts a load-more when
 * scrolling stops with the last rows in view. Both call the LoadingListener, and the caller ends
 * them with refreshComplete, loadMoreComplete or setNoMore.
 */
package com.alvoria.phone.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mideto.ulink.poc.R;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter is wrapped with a refresh header at
 * position 0 (zero height while idle) and, when loading more is enabled, a footer after the last
 * row. Adapter positions are list index + 1: the inner adapter notifies them that way, and
 * {@link #getAdapter()} returns the inner adapter.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * The inner adapter must not use these two values for its own view types.
     */
    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_FOOTER = -10002;

    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final FrameLayout footer;
    private final TextView footerText;
    /**
     * Header height that counts as pulled far enough, 50dp in pixels; it also sizes the spinner
     * and the footer padding.
     */
    private final int refreshHeight;

    /**
     * wrap is non-null exactly when inner is, and it is what RecyclerView actually holds.
     */
    private Adapter inner;
    private WrapAdapter wrap;
    private LoadingListener loadingListener;
    private View emptyView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * Raw y of the previous touch event, or -1 between gestures.
     */
    private float lastY = -1;

    /**
     * Relays every change of inner to wrap, and updates the empty view wherever the item count can
     * change.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrap.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrap.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrap.notifyItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrap.notifyItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrap.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (50 * density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // Zero height keeps the header out of sight while idle; setHeaderHeight changes only this
        // value.
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress, new LinearLayout.LayoutParams(refreshHeight / 2, refreshHeight / 2));
        headerText = new TextView(context);
        header.addView(headerText);
        footer = new FrameLayout(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerText.setVisibility(GONE);
        footer.addView(footerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops listening to the old adapter so its later changes no longer reach the new wrapper.
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        // A fresh wrapper for each adapter; null leaves RecyclerView with no adapter.
        wrap = adapter == null ? null : new WrapAdapter();
        super.setAdapter(wrap);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /** The adapter given to {@link #setAdapter}, without header and footer. */
    @Override
    public Adapter getAdapter() {
        // Positions from the layout manager count the header, so they are one more than the index
        // into this adapter.
        return inner;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // A change adds or removes the footer row, so the whole list is refreshed.
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (wrap != null) {
            wrap.notifyDataSetChanged();
        }
    }

    /** With no more data the footer says so and load-more stops until this is set false again. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        // Any running load-more counts as finished.
        loadingMore = false;
        updateFooter();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** Shows the refresh header and asks the listener to refresh. */
    public void refresh() {
        // Scrolling to 0 brings the opened header into view.
        if (pullRefreshEnabled && loadingListener != null) {
            startRefresh();
            scrollToPosition(0);
        }
    }

    public void refreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    /**
     * refreshing is set before the listener runs, so a listener that calls refreshComplete at once
     * ends idle.
     */
    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerText.setText(R.string.refreshing);
        setHeaderHeight(refreshHeight);
        loadingListener.onRefresh();
    }

    private void setHeaderHeight(int height) {
        // Negative heights from dragging up are clamped to 0.
        header.getLayoutParams().height = Math.max(height, 0);
        header.requestLayout();
    }

    private void updateFooter() {
        footerText.setVisibility(loadingMore || noMore ? VISIBLE : GONE);
        footerText.setText(noMore ? R.string.no_more : R.string.loading_more);
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // A null adapter counts as empty; the list is hidden while the empty view shows, and
            // the other way round.
            boolean empty = inner == null || inner.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // After an up or cancel lastY is -1, so a gesture whose down event was missed starts from
        // its first move.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        // A pull can only begin at the top of the list, with no refresh running and a listener
        // set.
        boolean pullable = pullRefreshEnabled && !refreshing && loadingListener != null && !canScrollVertically(-1);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // Upward moves count while the header is open, so it can be pushed closed again.
                if (pullable && (dy > 0 || header.getLayoutParams().height > 0)) {
                    // half the finger distance, as resistance
                    int height = header.getLayoutParams().height + (int) (dy / 2);
                    // Pulling 120px down from closed gives 60px; with 50dp at density 1 that is
                    // past 50px, so it reads release-to-refresh.
                    headerText.setText(height >= refreshHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                    setHeaderHeight(height);
                    // Consuming the move while the header is open keeps the list from scrolling at
                    // the same time.
                    if (height > 0) {
                        return true;
                    }
                }
                break;
            default:
                // Any other action, up and cancel included, ends the gesture: a header at the
                // refresh height or taller starts a refresh, a shorter one snaps shut.
                lastY = -1;
                if (pullable) {
                    if (header.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only once scrolling is at rest, and never during a refresh or load-more, or after
        // setNoMore(true).
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || noMore || refreshing || wrap == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        int last;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest counts.
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            last = into[0];
            for (int p : into) {
                last = Math.max(last, p);
            }
        } else {
            // Other layout managers never start a load-more.
            return;
        }
        // the last row (just above the footer) is in view and the rows do not all fit on the screen
        if (lm.getChildCount() > 0 && last >= wrap.getItemCount() - 2 && wrap.getItemCount() > lm.getChildCount()) {
            // 20 inner rows give 22 wrapper rows, so this runs once position 20, the last inner
            // row, is visible.
            loadingMore = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    /**
     * Marks the header and footer, so binding and recycling pass them by.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    /** Header at 0, the inner rows at 1..n, the footer at n + 1. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Five inner rows give 7 rows with the footer, or 6 without.
            return inner.getItemCount() + (loadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // position - 1 steps over the header to the inner index.
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? header : footer;
                // The header and footer are single views that every holder for their type reuses,
                // so they are detached from an old parent before being wrapped again.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return new FixedHolder(view);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        /**
         * Empty because RecyclerView binds through the payload version below.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FixedHolder) {
                return;
            }
            // a full bind when nothing partial is asked, as an adapter without a payload override expects
            if (payloads.isEmpty()) {
                // position - 1 steps over the header.
                inner.onBindViewHolder(holder, position - 1);
            } else {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // The fixed rows belong to the wrapper, so inner never sees them.
            if (!(holder instanceof FixedHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) lm;
                GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        // Header and footer span the whole row; other rows keep the earlier
                        // lookup, asked with the inner index.
                        return type == TYPE_HEADER || type == TYPE_FOOTER ? grid.getSpanCount() : lookup.getSpanSize(position - 1);
                    }
                });
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
