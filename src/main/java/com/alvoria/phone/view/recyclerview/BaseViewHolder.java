/*
 * A plain RecyclerView holder that gives access to its row view, that view's context and the view
 * type it was created for.
 */
package com.alvoria.phone.view.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of a {@link BaseRecyclerAdapter}.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The view type this holder was created for. */
    public int getViewType() {
        return getItemViewType();
    }
}
