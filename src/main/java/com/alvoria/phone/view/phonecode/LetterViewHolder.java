/*
 * Holds a letter header row whose root view must be a TextView; the constructor casts it and
 * throws ClassCastException otherwise.
 */
package com.alvoria.phone.view.phonecode;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LetterViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public LetterViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView;
    }
}
