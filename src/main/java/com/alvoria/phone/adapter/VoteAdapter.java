/*
 * Lists votes with a title, a status label with a tinted icon, a result-announced tag and a
 * participation badge. The full bind derives all of these from the vote's status and voted codes.
 * The partial bind with the "status" payload refreshes only the status label and icon.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.Vote;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class VoteAdapter extends BaseRecyclerAdapter<Vote, VoteAdapter.VoteViewHolder> {


    public VoteAdapter(List<Vote> list) {
        super(list);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public VoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vote_list_item, parent, false);
        return new VoteViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Vote vote = items.get(position);
        holder.titleView.setText(vote.getSubject());//投票标题
        // Status codes: 0 is not started with a grey icon, 1 is in progress with green, and 2 or 3
        // is ended with grey; any other code removes the label and icon from layout.
        if (vote.getStatus() == 0) {
            holder.statusText.setText("未开始");
            holder.statusIcon.setColorFilter(Color.parseColor("#CCCCCC"));
        } else if (vote.getStatus() == 1) {
            holder.statusText.setText("进行中");
            holder.statusIcon.setColorFilter(Color.parseColor("#52C41A"));
        } else if (vote.getStatus() == 2 || vote.getStatus() == 3) {
            holder.statusText.setText("已结束");
            holder.statusIcon.setColorFilter(Color.parseColor("#CCCCCC"));
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
        }
        // The result-announced tag is shown for status 2 only, so an ended vote with status 3
        // shows no tag.
        if (vote.getStatus() == 2) {
            holder.resultAnnouncedView.setVisibility(View.VISIBLE);
        } else {
            holder.resultAnnouncedView.setVisibility(View.GONE);
        }

        // Any voted value other than 0, not just 1, is shown as participated, with the app's
        // primary colour and a different background shape.
        if (vote.getVoted() == 0) {//"0：未参与, 1：已参与"
            holder.participationView.setText("未参与");
            holder.participationView.setTextColor(Color.parseColor("#666666"));
            holder.participationView.setBackgroundResource(R.drawable.shape_vote_not_involved);
        } else {
            holder.participationView.setText("已参与");
            holder.participationView.setTextColor(holder.getContext().getResources().getColor(R.color.colorPrimary));
            holder.participationView.setBackgroundResource(R.drawable.shape_vote_participated);
        }
        // The badge is made visible on every bind, whatever the vote holds.
        holder.participationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Each payload is checked, and only "status" triggers work; one bind may carry several
        // payloads that RecyclerView merged.
        for (Object payload : payloads) {
            if ("status".equals(payload)) {
                Vote vote = items.get(position);
                if (vote.getStatus() == 0) {
                    holder.statusText.setText("未开始");
                    holder.statusIcon.setColorFilter(Color.parseColor("#CCCCCC"));
                } else if (vote.getStatus() == 1) {
                    holder.statusText.setText("进行中");
                    holder.statusIcon.setColorFilter(Color.parseColor("#52C41A"));
                } else if (vote.getStatus() == 3) {
                    holder.statusText.setText("已结束");
                    holder.statusIcon.setColorFilter(Color.parseColor("#CCCCCC"));
                }
            }
        }
    }

    static class VoteViewHolder extends BaseViewHolder {
        TextView titleView; //标题文字
        TextView participationView; //参与状态
        TextView resultAnnouncedView; //结果已公布
        TextView statusText;//文字进行中已结束
        /**
         * Tinted with a colour filter per status rather than swapped for another image.
         */
        ImageView statusIcon;


        public VoteViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_vote_title);
            participationView = itemView.findViewById(R.id.tv_vote_participation);
            resultAnnouncedView = itemView.findViewById(R.id.tv_vote_result_announced);
            statusText = itemView.findViewById(R.id.tv_vote_status);
            statusIcon = itemView.findViewById(R.id.iv_vote_status);
        }
    }
}
