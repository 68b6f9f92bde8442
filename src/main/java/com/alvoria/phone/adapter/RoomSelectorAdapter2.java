/*
 * Shows cloud rooms with a radio button and an idle or occupied status. A room counts as occupied
 * when its busy-info list is non-empty. A busy room that is not already selected is shown as
 * occupied and disabled so it cannot be picked. A selected room stays enabled even if busy, so it
 * can still be toggled off. setAllSelected changes the selection flag of every free room at once
 * and then rebinds all rows.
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
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class RoomSelectorAdapter2 extends BaseRecyclerAdapter<CloudRoomSelector, RoomSelectorAdapter2.RoomSelectorViewHolder> {

    public RoomSelectorAdapter2(List<CloudRoomSelector> rooms) {
        super(rooms);
    }

    /**
     * 是否被占用
     * @param roomSelector 房间选择
     * @return 是否被占用 true： 被占用
     */
    private boolean isBusy(CloudRoomSelector roomSelector) {
        // Null and empty busy info both count as free.
        return roomSelector.getBusyInfo() != null && roomSelector.getBusyInfo().size() > 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomSelectorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Returns before indexing when the list is null or empty.
        if (items == null || items.size() <= 0) return;
        CloudRoomSelector item = items.get(position);
        LogUtils.logDebug("onBindViewHolder", item.getName() + ":" + item.isSelected());
        // Busy and unselected gives disabled. Busy and selected gives enabled. A free room is
        // enabled whatever its selection.
        boolean disabled = isBusy(item) && !item.isSelected();
        holder.nameView.setText(item.getName());
        holder.statusView.setText(disabled ? R.string.occupy : R.string.idle);
        holder.statusView.setTextColor(Color.parseColor(disabled ? "#F44336" : "#4CAF50"));
        holder.statusView.setEnabled(!disabled);
        holder.checkBox.setEnabled(!disabled);
        // The checked state is written on every bind because recycled holders would otherwise keep
        // another room's state.
        if (item.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        // The row stays unclickable while it is disabled, matching the disabled radio button.
        holder.getItemView().setClickable(!disabled);
    }

    @NonNull
    @Override
    public RoomSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type -1 inflates the empty placeholder layout; every other type uses the room row layout
        // with the same holder class.
        if (viewType == - 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_selector_item, parent, false);
        }
        return new RoomSelectorViewHolder(view);
    }

    public void setAllSelected(boolean selected) {
        for (CloudRoomSelector item : items) {
            // Busy rooms keep their current flag, whether selected or not, so a bulk select or
            // deselect never touches them.
            if (isBusy(item)) continue;
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    static class RoomSelectorViewHolder extends BaseViewHolder {
        private RadioButton checkBox;
        private TextView nameView;
        private TextView statusView;

        RoomSelectorViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.rb_select);
            nameView = itemView.findViewById(R.id.tv_room_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
