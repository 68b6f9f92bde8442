package com.alvoria.phone.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.utils.LogUtils;

import java.util.List;

/**
 * Base class for recycler view adapters.
 *
 * @param <T> - type of models which will be in {@link #items} list.
 * @param <M> - type of view holder.
 */
public abstract class BaseRecyclerAdapter<T, M extends BaseViewHolder> extends RecyclerView.Adapter<M> {
    /** Tag used for logging. */
    private static final String TAG = "e";

    /** Data to display. */
    public List<T> items;

    /** Listener click of recycle view items. */
    protected ItemClickListener<T> itemListener;

    /**
     * Simple constructor which init {@link #items}.
     *
     * @param items - input list of items.
     */
    public BaseRecyclerAdapter(List<T> items) {
        // The caller's list is stored as is, not copied, so later changes to it change what the
        // adapter shows.
        this.items = items;
    }

    /**
     * Called by simple on item click listener and invoke {@link #itemListener}.
     *
     * @param position - position in list where click is performed.
     * @param view     - graphical object, view.
     */
    private void notifyItemClick(int position, View view) {
        if (itemListener != null && position >= 0 && position < items.size()) {
            itemListener.onItemClick(view, items.get(position), position);
        }
    }

    /**
     * Add items to last position.
     *
     * @param list list of items to add
     */
    public void addItems(List<T> list) {
        // A null list is logged and ignored, and nothing is notified.
        if (list == null) {
            LogUtils.logError(TAG, "insertData(list) list is null");
            return;
        }
        int i = 0;
        for (T item : list) {
            // Null entries are skipped and not counted, so i ends as the number of items actually
            // appended.
            if (item == null) { continue; }
            this.items.add(item);
            i++;
        }
        this.notifyItemRangeInserted(items.size() - i + 1, i);
        LogUtils.logDebug(TAG, String.format("add (%d, %d)", items.size() - i + 1, i));
    }

    /**
     * Matching uses equals. An equal item replaces the first match in place; only when none
     * matches is it appended.
     */
    public void addOrUpdateItem(T conversation) {
        for (int i = 0; i < items.size(); i++) {
            // Every stored entry must be non-null, since equals is called on each one.
            if (items.get(i).equals(conversation)) {
                items.set(i, conversation);
                notifyItemChanged(i+1);
                return;
            }
        }

        if (items.add(conversation)) {
            notifyItemInserted(items.size());
        }
    }

    @Override
    public void onBindViewHolder(M holder, int position) {
        // The listener keeps the position from bind time. The bounds check in notifyItemClick
        // covers a list that has shrunk since then.
        holder.getItemView().setOnClickListener(view -> notifyItemClick(position, view));
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemListener != null && position >= 0 && position < items.size()) {
                    return itemListener.onItemLongClick(view, items.get(position), position);
                }
                return false;
            }
        });
    }

    /**
     * Remove item from {@link #items} and notify the adapter.
     *
     * @param item - item to remove.
     * @return        removed object;
     */
    public T removeItem(T item) {
        // Only the first equal item is removed; null is returned when none matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                notifyItemRemoved(i + 1);
                notifyItemRangeChanged(i + 1, items.size() - i);
                return items.remove(i);
            }
        }
        return null;
    }

    /**
     * Set item listener to class.
     *
     * @param listener - click listener.
     */
    public void setItemListener(ItemClickListener<T> listener) {
        this.itemListener = listener;
    }

    /**
     * Set new data for display on UI.
     *
     * @param list - list to display.
     */
    public void setData(List<T> list) {
        // Refills the same list instance, so any outside reference to items sees the new contents.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
        LogUtils.logDebug(TAG, "update size = " + items.size());
    }

    /**
     * Does nothing when no equal item exists; unlike addOrUpdateItem it never appends.
     */
    public void updateItem(T conversation) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(conversation)) {
                items.set(i, conversation);
                notifyItemChanged(i+1);
                return;
            }
        }
    }

    public void updateItemWithPayload(T conversation, Object payload) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(conversation)) {
                items.set(i, conversation);
                // The payload reaches the payload form of onBindViewHolder, allowing a partial
                // rebind.
                notifyItemChanged(i+1, payload);
                return;
            }
        }
    }

    /** Get how many items we have in dataset; at least one. */
    @Override
    public int getItemCount() {
        // Never returns zero: a null or empty list still counts as one row.
        return items != null && items.size() > 0 ? items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type -1 marks that single row counted by getItemCount when there is no data.
        return items != null && items.size() > 0 ? super.getItemViewType(position) : -1;
    }

    /**
     * Interface for any click on recycle view item listener.
     */
    public interface ItemClickListener<T> {
        /**
         * Can be used for on item listener.
         *
         * @param view     - view which is clicked.
         * @param item     - model by click is performed.
         * @param position - position in list by click is performed.
         */
        void onItemClick(View view, T item, int position);

        boolean onItemLongClick(View view, T item, int position);
    }
}
