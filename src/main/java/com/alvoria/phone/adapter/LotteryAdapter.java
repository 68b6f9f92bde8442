/*
 * Lists live-event messages and picks a row layout from each message's type. getItemViewType maps
 * LOTTERY to 0, LOTTERY_LOG to 2 and every other type to 1. onCreateViewHolder turns those codes
 * into the lottery, lottery-log and questionnaire layouts. One holder class serves all three
 * layouts, so each must contain a tv_lottery_name view, which is filled from the message payload's
 * name.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.mideto.ulink.poc.R;

import java.util.List;

public class LotteryAdapter extends BaseRecyclerAdapter<AggregateMessage, LotteryAdapter.LotteryViewHolder> {

    public LotteryAdapter(List<AggregateMessage> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull LotteryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AggregateMessage message = items.get(position);
        // Only LotterySummary and LotteryWinner payloads set the name. Any other payload, such as
        // a questionnaire row's, leaves the text view as it was.
        if (message.getData() instanceof LotterySummary) {
            LotterySummary lotterySummary = (LotterySummary) message.getData();
            holder.nameView.setText(lotterySummary.getName());
        } else if (message.getData() instanceof LotteryWinner) {
            LotteryWinner lotteryWinner = (LotteryWinner) message.getData();
            holder.nameView.setText(lotteryWinner.getName());
        }
    }

    @NonNull
    @Override
    public LotteryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LotteryViewHolder holder;
        // These codes must match getItemViewType. Codes 0 and 2 pick their own layouts, and
        // anything else falls to the questionnaire layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_item, parent, false);
            holder = new LotteryViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_log_item, parent, false);
            holder = new LotteryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_questionnaire_item, parent, false);
            holder = new LotteryViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a LOTTERY_LOG message at position 4 returns 2, which selects the log layout
        // in onCreateViewHolder.
        if (items.get(position).getType() == AggregateMessage.MessageType.LOTTERY) {
            return 0;
        } else if (items.get(position).getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
            return 2;
        } else {
            return 1;
        }
    }

    static class LotteryViewHolder extends BaseViewHolder {

        private TextView nameView;

        public LotteryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_lottery_name);
        }
    }
}
