/*
 * Shows the users list and changes it in place through DragItemCallback's callbacks, which drag
 * and swipe gestures trigger. resolveMovementFlags always allows vertical drag, and allows a
 * sideways swipe only when the user's isCanUnSelect is true. onItemMoved swaps two entries and
 * onItemSwiped removes one. getUsers returns that same list, so the caller reads the final order
 * and selection from it.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.view.recyclerview.DragItemCallback;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chosen users in their order: a row is dragged up or down to reorder, and swiped away to
 * drop the user, unless that user may not be unselected.
 */
public class UserSelectorAdapter2 extends RecyclerView.Adapter<UserSelectorAdapter2.Holder> implements DragItemCallback.DragListener {
    private final ArrayList<UserSelector> users;

    public UserSelectorAdapter2(ArrayList<UserSelector> users) {
        this.users = users == null ? new ArrayList<>() : users;
    }

    public ArrayList<UserSelector> getUsers() {
        return users;
    }

    @Override
    public int resolveMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The position may be -1 while a row is being removed. The bounds check then makes the row
        // non-swipable instead of failing.
        int position = viewHolder.getAdapterPosition();
        boolean removable = position >= 0 && position < users.size() && users.get(position).isCanUnSelect();
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                removable ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Positions outside the list are ignored. Otherwise the two entries change places, and for
        // neighbours that is the same as a move.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= users.size() || toPosition >= users.size()) {
            return;
        }
        Collections.swap(users, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        if (position < 0 || position >= users.size()) {
            return;
        }
        // The swipe is checked again here. A user who may not be unselected is redrawn, which
        // brings the swiped-away row back into view.
        if (users.get(position).isCanUnSelect()) {
            users.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_selector_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserSelector user = users.get(position);
        holder.nameView.setText(user.getName());
        // The avatar is drawn from the name alone, with no image source and corner radius 12. It
        // is posted to the view's queue, so it runs after the current pass.
        holder.avatarView.post(() -> ImageUtil.loadAvatarWithRadius(holder.avatarView, null, user.getName(), 12));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView avatarView;

        Holder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_user_name);
            avatarView = itemView.findViewById(R.id.iv_cover);
            // The shared row layout has a selection control and a department line, which are
            // hidden here because this list only orders and removes users.
            itemView.findViewById(R.id.rb_select).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_user_department).setVisibility(View.GONE);
        }
    }
}
