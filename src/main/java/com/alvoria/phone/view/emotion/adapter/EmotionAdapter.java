/*
 * Shows one icon per ChatToolItem and paints the selected item's background grey. Clicks and long
 * clicks pass the live position and the same items list to the listener. The listener can change
 * the selection in that list and then notify the adapter to redraw.
 */
package com.alvoria.phone.view.emotion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.view.item.ChatToolItem;

import java.util.List;

/**
 * Tab strip under the emotion pager: one icon per page, the selected one on a grey ground.
 */
public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.TabHolder> {
    private final Context context;
    private final List<ChatToolItem> items;
    private OnEmotionClickListener listener;

    public interface OnEmotionClickListener {
        void onItemClick(View v, int position, List<ChatToolItem> items);

        void onItemLongClick(View v, int position, List<ChatToolItem> items);
    }

    public EmotionAdapter(Context context, List<ChatToolItem> items) {
        this.context = context;
        // The list is kept, not copied; changes to it show only after the adapter is notified.
        this.items = items;
    }

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Tabs are 44dp square with a quarter of that as padding.
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 4, size / 4, size / 4, size / 4);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        ChatToolItem item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageDrawable(item.icon);
        view.setContentDescription(item.title);
        view.setBackgroundColor(item.selected ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
        view.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding still
            // receives events.
            if (listener != null) {
                // The position is read at click time rather than taken from bind, since it can
                // move after binding; it may be RecyclerView.NO_POSITION if the item was removed.
                listener.onItemClick(v, holder.getAdapterPosition(), items);
            }
        });
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, holder.getAdapterPosition(), items);
            }
            // Returning true consumes the long click, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        TabHolder(View itemView) {
            super(itemView);
        }
    }
}
