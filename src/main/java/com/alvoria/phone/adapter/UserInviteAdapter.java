/*
 * Shows the people picked for an invite as tiles led by a fixed "add" tile. Adapter position 0 is
 * always the add tile, and any position p > 0 shows users.get(p - 1). Taps on the add tile and on
 * each removable user tile go to one OnInviteClickListener with the adapter position, which tells
 * the two apart by position 0. For a user tile, the listener can pass that same position to
 * removeUser. The user whose id equals the stored "sp_userid" value gets no remove icon and no
 * click handler.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;

public class UserInviteAdapter extends RecyclerView.Adapter<UserInviteAdapter.InviteViewHolder> {

    /**
     * Must be non-null: the constructor logs its size, and setUsers clears and refills it in
     * place.
     */
    private ArrayList<UserSelector> users;
    private OnInviteClickListener listener;

    public UserInviteAdapter(ArrayList<UserSelector> users) {
        this.users = users;
        LogUtils.logDebug("UserInviteAdapter", "userList size=" + users.size());
    }

    private void dispatchInviteClick(InviteViewHolder holder, View view) {
        if (listener != null) {
            listener.onInviteClick(view, holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        // The add tile is fully bound here, including its own click listener that reports its
        // position.
        if (position == 0) {
            holder.headView.setText("+");
            holder.nameView.setText(R.string.add);
            holder.reduceView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onInviteClick(view, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // Positions shift by one for the add tile; for example, position 2 shows users.get(1).
            UserSelector userSelector = users.get(position - 1);
            if (userSelector == null) return;
            // The head text is the first character of the name, or empty when the name is null or
            // empty.
            holder.headView.setText(TextUtils.isEmpty(userSelector.getName()) ? "" : "" + userSelector.getName().charAt(0));
            holder.nameView.setText(userSelector.getName());
            // Clearing the listener matters because holders are recycled; otherwise a reused tile
            // could keep another user's removal click.
            if (MmkvStore.getString("sp_userid", "").equals(userSelector.getId())){
                holder.reduceView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.reduceView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(view -> dispatchInviteClick(holder, view));
        }
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only type 0 gets the add layout; every user position uses the invite layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_add_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_invite_item, parent, false);
        }
        return new InviteViewHolder(view);
    }

    public void removeUser(int position) {
        // Takes an adapter position, not a list index. For example, removeUser(3) removes
        // users.get(2) and animates the removal at position 3.
        if (users != null && users.size() > position - 1) {
            users.remove(position - 1);
            notifyItemRemoved(position);
        }
    }

    public void setOnInviteClickListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(ArrayList<UserSelector> userList) {
        users.clear();
        users.addAll(userList);
        notifyDataSetChanged();
        LogUtils.logDebug("UserInviteAdapter", "userList size=" + users.size());
        LogUtils.logDebug("UserInviteAdapter", "更新：" + users.size());
    }

    @Override
    public int getItemCount() {
        // The count is the number of users plus the add tile. A null or empty list still gives one
        // row, the add tile alone, and 4 users give 5 rows.
        return users != null && users.size() > 0 ? users.size() + 1 : 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 0 and every other position to its own number. Each user row
        // therefore has a distinct view type, so holders are not reused across user positions.
        return position == 0 ? 0 : position;
    }

    class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView headView;
        protected TextView nameView;
        protected ImageView reduceView;

        public InviteViewHolder(View view) {
            super(view);
            headView = view.findViewById(R.id.iv_head);
            nameView = view.findViewById(R.id.tv_name);
            reduceView = view.findViewById(R.id.iv_reduce);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onInviteClick(v, this.getAdapterPosition());
            }
        }
    }

    public interface OnInviteClickListener {
        void onInviteClick(View view, int position);
    }
}
