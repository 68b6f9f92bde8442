/*
 * Lists rooms for selection, showing each room's name and whether it is busy. A radio button
 * appears only in multi-select mode. Rooms with any busy entries are drawn as occupied and can't
 * be checked. selectRoom marks one room by id and redraws the whole list.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class RoomSelectorAdapter extends BaseRecyclerAdapter<CloudRoomSelector, RoomSelectorAdapter.RoomSelectorViewHolder> {

    private boolean multiSelect;

    /**
     * Changes no rows by itself; rows show the new mode only once they are bound again, e.g. after
     * a data-set refresh.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public RoomSelectorAdapter(List<CloudRoomSelector> list) {
        super(list);
    }

    @NonNull
    @Override
    public RoomSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        // -1 marks the empty placeholder item
        if (viewType == -1) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_item, parent, false);
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_selector_item, parent, false);
        }
        return new RoomSelectorViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomSelectorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With an empty list there is no item to bind.
        if (items == null || items.size() == 0) {
            return;
        }
        CloudRoomSelector roomSelector = items.get(position);
        holder.nameView.setText(roomSelector.getName());

        boolean isOccupied = isOccupied(roomSelector);
        holder.statusView.setText(isOccupied ? R.string.occupy : R.string.idle);
        holder.statusView.setTextColor(Color.parseColor(isOccupied ? "#F44336" : "#4CAF50"));
        holder.statusView.setEnabled(!isOccupied);

        holder.radioSelect.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        holder.radioSelect.setEnabled(!isOccupied);
        // An occupied room shows as unchecked whatever its stored selected flag holds.
        holder.radioSelect.setChecked(isOccupied ? false : roomSelector.isSelected());
    }

    /**
     * Occupied means the busy-info list exists and has at least one entry; null or empty counts as
     * idle.
     */
    private boolean isOccupied(CloudRoomSelector roomSelector) {
        return roomSelector.getBusyInfo() != null && roomSelector.getBusyInfo().size() > 0;
    }

    static class RoomSelectorViewHolder extends BaseViewHolder {
        private RadioButton radioSelect; // 是否选中
        private TextView nameView; // 会议室名称
        private TextView statusView; // busy or idle

        RoomSelectorViewHolder(View itemView) {
            super(itemView);
            radioSelect = itemView.findViewById(R.id.rb_select);
            nameView = itemView.findViewById(R.id.tv_room_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Sets selected on every item whose id equals the given room's id and clears it on all others;
     * the argument's id must be non-null.
     */
    public void selectRoom(CloudRoomSelector roomSelector) {
        for (CloudRoomSelector selector : items) {
            selector.setSelected(roomSelector.getId().equals(selector.getId()) ? true : false);
        }
        notifyDataSetChanged();
    }
}
