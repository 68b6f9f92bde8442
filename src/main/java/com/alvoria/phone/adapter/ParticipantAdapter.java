/*
 * Shows participants in a RecyclerView with their online state and move-in and move-out actions.
 * Binding builds each row from the base adapter's items list. The two action views pass clicks,
 * together with the bound participant, to the listener set by setClickListener. updateOnlineStatus
 * and updateUserName change one item in place by id and ask for a row to be rebound.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.model.ParticipantInfo;

import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends BaseRecyclerAdapter<ParticipantInfo, ParticipantAdapter.ParticipantViewHolder> {

    private ParticipantClickListener clickListener;

    /**
     * A null list is replaced by an empty one, so the update methods can call size and get on it.
     */
    public ParticipantAdapter(List<ParticipantInfo> list) {
        super(list == null ? new ArrayList<>() : list);
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_waiting_participant_item, parent, false);
        return new ParticipantViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ParticipantInfo participant = items.get(position);
        // The name is trimmed first. The avatar text is its first character, or empty when the
        // trimmed name is empty; e.g. "  Lee " gives "L" and "Lee".
        String name = participant.getUserName().trim();
        holder.avatarText.setText(name.length() > 0 ? name.substring(0, 1) : "");
        holder.nameView.setText(name);
        if (participant.getOnline()) {//只有参会人员在线时才可将参会人员移入会议或移出会议
            holder.connectionIcon.setVisibility(View.GONE);
            holder.moveOutView.setVisibility(View.VISIBLE);
            holder.moveInView.setVisibility(View.VISIBLE);
        }else {
            holder.connectionIcon.setVisibility(View.VISIBLE);
            holder.moveOutView.setVisibility(View.GONE);
            holder.moveInView.setVisibility(View.GONE);
        }
        // New listeners are set on every bind, replacing those left from the holder's previous
        // row, and each captures this row's participant. Both actions call the same onItemClick,
        // so the listener tells them apart by the clicked view. clickListener is read at click
        // time, so a listener set after binding still applies.
        holder.moveInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将参会人员移入会议
                if (clickListener != null) {
                    clickListener.onItemClick(v, participant);
                }
            }
        });
        holder.moveOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将参会人员移出会议
                if (clickListener != null) {
                    clickListener.onItemClick(v, participant);
                }
            }
        });
    }

    public void setClickListener(ParticipantClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Changes only the first item with a matching id, in place; an unknown id changes nothing.
     */
    public void updateOnlineStatus(String userId, boolean isOnline) {
        for (int i = 0; i < items.size(); i++) {
            ParticipantInfo participant = items.get(i);
            if (TextUtils.equals(userId, participant.getId())) {
                participant.setOnline(isOnline);
                notifyItemChanged(i + 1);
                break;
            }
        }
    }
    /**
     * Same lookup as updateOnlineStatus, but sets the stored name instead.
     */
    public void updateUserName(String userId, String userName) {
        for (int i = 0; i < items.size(); i++) {
            ParticipantInfo participant = items.get(i);
            if (TextUtils.equals(userId, participant.getId())) {
                participant.setUserName(userName);
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public interface ParticipantClickListener {
        void onItemClick(View view, ParticipantInfo info);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ParticipantViewHolder extends BaseViewHolder {
        TextView avatarText;
        TextView nameView;
        ImageView connectionIcon; //连接状态
        TextView moveInView;
        TextView moveOutView;

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarText = itemView.findViewById(R.id.iv_header);
            nameView = itemView.findViewById(R.id.tv_participant_name);
            connectionIcon = itemView.findViewById(R.id.iv_connection);
            moveInView = itemView.findViewById(R.id.tv_move_in);
            moveOutView = itemView.findViewById(R.id.tv_move_out);
        }
    }


}
