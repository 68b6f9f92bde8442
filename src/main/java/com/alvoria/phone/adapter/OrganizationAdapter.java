/*
 * Binds each Organization to one row layout. The type decides the label: built-in entries 1 to 3
 * take a fixed string, and everything else takes its own name. Type 3 also shows applyCount as a
 * badge, which updateShowState sets and then redraws. Rows whose show is "false" are collapsed in
 * place rather than removed, so positions stay in step with the list. Positions reported to the
 * view are shifted by one for the header.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.model.Organization;

import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

/**
 * Rows of the contacts tree: the built-in entries (type 1 starred contacts, 2 my groups, 3 group
 * applications with a count badge, 4 the chosen role) and organizations (type 0). An entry whose
 * show is "false" takes no space; it still counts in {@link #getItemCount()}.
 */
public class OrganizationAdapter extends BaseRecyclerAdapter<Organization, OrganizationAdapter.OrganizationHolder> {
    /**
     * Index 0 is a placeholder so that a type can index the array directly. Types 0 and 4 never
     * read it, because they show the organization's name.
     */
    private static final int[] TITLES = {0, R.string.starred_contacts, R.string.my_groups, R.string.group_applications};
    private int applyCount;

    public OrganizationAdapter(List<Organization> list) {
        super(list);
    }

    /** Shows {@code applyCount} on the group application entry. */
    public void updateShowState(int applyCount) {
        this.applyCount = applyCount;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                // Only type-3 rows are redrawn, at i+1 because of the header.
                notifyItemChanged(i + 1);
            }
        }
    }

    @NonNull
    @Override
    public OrganizationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrganizationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_organization_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Organization org = items.get(position);
        int type = org.getType();
        holder.nameView.setText(type >= 1 && type <= 3 ? holder.itemView.getContext().getString(TITLES[type]) : org.getName());
        // The badge shows only for a count above zero. Its text is still set every time, so a
        // recycled row never keeps an old number.
        boolean badge = type == 3 && applyCount > 0;
        holder.countView.setVisibility(badge ? View.VISIBLE : View.GONE);
        holder.countView.setText(String.valueOf(applyCount));
        // Visibility and height are set in both branches because holders are recycled. Otherwise a
        // row that once was hidden would keep height 0 when reused for a visible entry.
        boolean hidden = "false".equals(org.getShow());
        holder.itemView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class OrganizationHolder extends BaseViewHolder {
        final TextView nameView;
        final TextView countView;

        OrganizationHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
        }
    }
}
