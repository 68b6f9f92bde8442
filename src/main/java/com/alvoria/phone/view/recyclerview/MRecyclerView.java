/*
 * Adds alias names over XRecyclerView: a refresh listener type that is just a LoadingListener, a
 * pull-to-refresh switch, and loadComplete to end a load-more. Every call goes straight to the
 * XRecyclerView method, so all state is shared.
 */
package com.alvoria.phone.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link XRecyclerView} under the names its other callers use.
 */
public class MRecyclerView extends XRecyclerView {

    public interface OnRefreshListener extends LoadingListener {
    }

    public MRecyclerView(Context context) {
        super(context);
    }

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        setLoadingListener(listener);
    }

    /** Turns pull-to-refresh on or off. */
    public void setRefresh(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void loadComplete() {
        loadMoreComplete();
    }
}
