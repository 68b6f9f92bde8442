/*
 * Holds one country row and looks up the name and code text views once, when the holder is
 * created, so binding only has to set their text.
 */
package com.alvoria.phone.view.phonecode;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.ulink.poc.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView codeView;

    public CountryViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        codeView = itemView.findViewById(R.id.tv_code);
    }
}
