/*
 * Displays a plain list of strings, one per row, each in a single text view. It uses the raw
 * RecyclerView.Adapter type, so onBindViewHolder casts each holder back to SimpleTextViewHolder.
 * The cast holds because onCreateViewHolder creates no other holder type.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.ulink.poc.R;

import java.util.List;

public class SimpleTextAdapter extends RecyclerView.Adapter {

    private List<String> items;

    public SimpleTextAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_simple_text_item, parent, false);
        return new SimpleTextViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the list is null or empty; getItemCount already reports zero
        // rows in those cases.
        if (items != null && items.size() > 0) {
            ((SimpleTextViewHolder) holder).textView.setText(items.get(position));
        }
    }

    class SimpleTextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SimpleTextViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }
}
