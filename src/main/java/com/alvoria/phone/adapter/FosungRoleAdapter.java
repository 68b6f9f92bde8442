/*
 * Lists roles for selection in a RecyclerView, one row per role, with the base adapter's items
 * list read by position during binding.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.FosungRole;

import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class FosungRoleAdapter extends BaseRecyclerAdapter<FosungRole, FosungRoleAdapter.FosungRoleViewHolder> {

    /**
     * Takes a raw List, so element types are not checked at compile time; each element is cast to
     * FosungRole when it is read for binding.
     */
    public FosungRoleAdapter(List list) {
        super(list);
    }

    @Override
    public FosungRoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fosung_role_selector_item, parent, false);
        return new FosungRoleViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FosungRoleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FosungRole fosungRole = items.get(position);
        // The label joins the manage name and the role description with a hyphen, e.g.
        // Admin-Reviewer. The check mark shows only for selected roles and is removed from layout
        // otherwise.
        holder.nameView.setText(String.format("%s-%s", fosungRole.getManageName(), fosungRole.getRoleDescription()));
        holder.checkIcon.setVisibility(fosungRole.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // No placeholder row: onBindViewHolder reads items.get(position).
        return items == null ? 0 : items.size();
    }

    static class FosungRoleViewHolder extends BaseViewHolder {
        TextView nameView;
        ImageView checkIcon;

        public FosungRoleViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }
}
