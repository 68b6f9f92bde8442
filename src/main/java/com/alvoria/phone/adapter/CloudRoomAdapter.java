/*
 * Shows the chosen cloud rooms as a list where each row has a room name and a remove icon. A tap
 * on the icon goes to an OnRoomRemoveListener with the row's bound position. The adapter does not
 * delete anything on click; the listener is expected to call removeRoom, which drops the entry
 * from the backing list and animates its removal. replaceRooms refills the same list object rather
 * than swapping it, so the list given to the constructor stays the one the adapter reads.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.model.CloudRoom;

import com.alvoria.phone.model.CloudRoomSelector;
import com.mideto.ulink.poc.R;

import java.util.List;

public class CloudRoomAdapter extends RecyclerView.Adapter<CloudRoomAdapter.RoomViewHolder> {

    /**
     * Backing list whose entries are read as CloudRoom when bound. A null list yields zero rows,
     * and replaceRooms then does nothing.
     */
    private List<CloudRoomSelector> rooms;
    private OnRoomRemoveListener listener;

    public CloudRoomAdapter(List<CloudRoomSelector> rooms) {
        this.rooms = rooms;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        if (rooms != null && rooms.size() > 0) {
            CloudRoom cloudRoom = rooms.get(position);
            holder.nameView.setText(cloudRoom.getName());
        }
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_selected_item, parent, false);
        return new RoomViewHolder(view);
    }

    public void removeRoom(int position) {
        // Positions past the end are ignored. For example, with 3 rooms, removeRoom(3) does
        // nothing while removeRoom(2) removes the last row.
        if (rooms != null && rooms.size() > position) {
            rooms.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnRoomRemoveListener(OnRoomRemoveListener listener) {
        this.listener = listener;
    }

    public void replaceRooms(List<CloudRoomSelector> rooms) {
        // With a null list nothing happens. Otherwise the existing list's contents are replaced
        // and every row is rebound.
        if (this.rooms != null) {
            this.rooms.clear();
            this.rooms.addAll(rooms);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return rooms != null ? rooms.size() : 0;
    }

    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;
        ImageView removeView;

        public RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_room_name);
            removeView = itemView.findViewById(R.id.iv_remove);
            // The holder handles clicks on the remove icon only, not on the whole row.
            removeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it reflects any earlier removals rather
                // than the position the row had when it was bound.
                listener.onRoomRemove(v, getBindingAdapterPosition());
            }
        }
    }

    public interface OnRoomRemoveListener {

        void onRoomRemove(View view, int position);

    }
}
