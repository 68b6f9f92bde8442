/*
 * Builds a seven-column grid of the emoji set named by its type argument. Cells come from
 * EmojiAdapter, and taps go to the listener that EmojiInputHelper creates for that type.
 */
package com.alvoria.phone.view.emotionkeyboard.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvoria.phone.view.chat.adapter.EmojiAdapter;
import com.alvoria.phone.view.emoji.EmojiInputHelper;

/**
 * One page of emoji: a tap inserts the emoji into the edit text set on {@link EmojiInputHelper},
 * the last cell deletes.
 */
public class EmotiomComplateFragment extends Fragment {
    static final String ARG_TYPE = "type";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Type 1 is used when no arguments were set or they lack the key.
        int type = getArguments() != null ? getArguments().getInt(ARG_TYPE, 1) : 1;
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new EmojiAdapter(inflater.getContext(), type));
        grid.setOnItemClickListener(EmojiInputHelper.getInstance(inflater.getContext()).createItemClickListener(type));
        return grid;
    }
}
