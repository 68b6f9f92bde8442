/*
 * Lists the keys of one EmojiMap type as grid cells, plus a trailing delete cell. getItem returns
 * null for that last cell, and getView uses the null to show the system delete icon instead of an
 * emoji image.
 */
package com.alvoria.phone.view.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvoria.phone.view.emoji.EmojiMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji grid cells in {@link EmojiMap} order; the last cell is the delete key.
 */
public class EmojiAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    private final List<String> keys;

    public EmojiAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        // Keys are copied once, in the map's key set order, so positions stay fixed for this
        // adapter.
        this.keys = new ArrayList<>(EmojiMap.getEmojiMap(type).keySet());
    }

    @Override
    public int getCount() {
        // One more than the number of keys, for the delete cell.
        return keys.size() + 1;
    }

    /** The emoji key of a cell; null for the delete cell. */
    @Override
    public String getItem(int position) {
        return position < keys.size() ? keys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            // Cells are 40dp square with a fifth of that as padding on each side; recycled views
            // keep these settings.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setPadding(size / 5, size / 5, size / 5, size / 5);
        }
        String key = getItem(position);
        view.setImageResource(key == null ? android.R.drawable.ic_input_delete : EmojiMap.getEmojiResId(type, key));
        return view;
    }
}
