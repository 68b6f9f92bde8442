/*
 * Shows a row of live category tabs, at most one of them highlighted. selectedPosition marks the
 * highlighted tab, with -1 meaning none. selectPosition moves that mark and refreshes the old and
 * new rows. The bind draws the highlighted tab selected, bold and with its divider view visible,
 * and draws all other tabs plain.
 */
package com.alvoria.phone.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.phone.model.LiveTypeModel;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class LiveTypeAdapter extends BaseRecyclerAdapter<LiveTypeModel, LiveTypeAdapter.LiveTypeHolder> {

    private int selectedPosition = -1;
    private int lastSelected = -1;

    public LiveTypeAdapter(List<LiveTypeModel> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(LiveTypeHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.typeView.setText(items.get(position).getName());

        // Every bind sets all three states explicitly, so a recycled holder drops any earlier
        // highlight.
        if (position == selectedPosition) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.typeView.setSelected(true);

            holder.typeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.typeView.setSelected(false);

            holder.typeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public LiveTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_type_item, null);

        return new LiveTypeHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // No placeholder row: onBindViewHolder reads items.get(position).
        return items == null ? 0 : items.size();
    }

    static class LiveTypeHolder extends BaseViewHolder {

        View dividerView;
        TextView typeView;

        public LiveTypeHolder(View itemView) {
            super(itemView);

            dividerView = itemView.findViewById(R.id.baseline);
            typeView = itemView.findViewById(R.id.tv_live_type);
        }
    }

    /**
     * Refreshes the previous row before the new one so the old tab loses its style. lastSelected
     * is updated last so the next call knows which row to clear. Selecting the same position twice
     * refreshes that row twice.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(lastSelected);
        notifyItemChanged(selectedPosition);
        lastSelected = position;
    }
}
