/*
 * Shows a list of conferences in a RecyclerView, with one placeholder row when the list is empty.
 * The list is the caller's own object, and setConferences, addOrUpdateConference and
 * removeConference change it in place. Each of those methods then sends a change notice so that
 * rows rebind through onBindViewHolder. The empty state works through getItemCount returning 1 and
 * getItemViewType returning -1, which makes onCreateViewHolder inflate the empty layout. Row
 * clicks go from ConferenceViewHolder to the listener given to setOnItemClickListener.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.List;

public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.ConferenceViewHolder> {

    /**
     * Backing list; the constructor stores the caller's list itself rather than a copy, so both
     * sides see later changes.
     */
    private List<ConfInfo> conferences;
    private ConferenceClickListener clickListener;


    /**
     * A null list becomes a new empty list, so the other methods can call clear, add and size on
     * it.
     */
    public ConferenceAdapter(List<ConfInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.conferences = list;
    }

    /**
     * Replaces the contents in place by clearing and copying, then redraws every row; null input
     * leaves the list empty and shows the placeholder.
     */
    public void setConferences(List<ConfInfo> conferences) {
        if (conferences == null) {
            conferences = new ArrayList<>();
        }
        this.conferences.clear();
        this.conferences.addAll(conferences);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ConferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // -1 is the view type getItemViewType reports for the empty placeholder row.
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conference_item_empty, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conference_item, parent, false);
        }
        return new ConferenceViewHolder(itemView);
    }

    /**
     * Adds, replaces or removes one conference by id. A matching id is replaced, unless the
     * incoming status is 2, in which case the entry is removed; an unknown id is inserted in
     * start-time order.
     */
    public void addOrUpdateConference(ConfInfo conf) {
        if (conferences != null) {
            // Going from zero to one item keeps getItemCount at 1 (the placeholder out, the row
            // in), so a full refresh is used rather than an insert notice.
            if (conferences.isEmpty()) {
                conferences.add(conf);
                notifyDataSetChanged();
                return;
            }

            //update conf info
            for (int i = 0; i < conferences.size(); i++) {
                String id = conferences.get(i).getId();
                if (TextUtils.equals(id, conf.getId())) {
                    if (conf.getStatus() != 2) {
                        conferences.set(i, conf);
                        notifyItemChanged(i + 1);
                        LogUtils.logDebug("ConferenceAdapter", "更新会议：" + i);
                    } else {
                        conferences.remove(i);
                        // When the last item goes, the placeholder takes its place and the count
                        // stays 1, so the whole list is refreshed.
                        if (conferences.isEmpty()) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemRemoved(i + 1);
                        }
                        LogUtils.logDebug("ConferenceAdapter", "移除会议：" + i);
                    }
                    return;
                }
            }

            //search for conference to insert, according to its start time
            int pos = -1;
            // Finds the first entry starting strictly later than the new one, so equal start times
            // go after existing entries; e.g. start times 100, 200, 300 and a new 250 give pos 2.
            for (int i = 0; i < conferences.size(); i++) {
                if (conf.getStartTime() < conferences.get(i).getStartTime()) {
                    pos = i;
                    break;
                }
            }

            //insert
            if (pos >= 0) {
                conferences.add(pos, conf);
                notifyItemRangeInserted(pos + 1, 1);
            } else {
                // No later entry was found, so the conference starts last and is appended.
                conferences.add(conf);
                notifyItemRangeInserted(conferences.size(), 1);
            }
            LogUtils.logDebug("ConferenceAdapter", "新增会议: " + pos);

        } else {
            conferences = new ArrayList<>();
            conferences.add(conf);
            notifyItemInserted(0);
            LogUtils.logDebug("ConferenceAdapter", "新增会议");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ConferenceViewHolder holder, int position) {
        // Guard for the placeholder row, which has no data to bind.
        if (conferences == null || conferences.size() <= 0) {
            return;
        }

        ConfInfo conf = conferences.get(position);
        String name = conf.getDescription();
        holder.titleView.setText(name);

        long s = conf.getStartTime();
        long e = conf.getEndTime();
        // Shows start and end as hour:minute, e.g. 09:00 - 10:30.
        String timeInfo = String.format("%s - %s", DateUtils.formatDate(s, "HH:mm"), DateUtils.formatDate(e, "HH:mm"));
        holder.timeView.setText(timeInfo);

        TextView statusView = (TextView) holder.statusView;
        // Status 1 and 10 each get their own icon, colour and label; every other value, 2
        // included, is drawn as not yet started.
        switch (conf.getStatus()) {
            //1 会议开始,10 会议结束
            case 1: //会议已开始
                holder.iconView.setImageResource(R.drawable.ic_meeting_start);
                String status = "已开始";
                // mutate gives this view its own drawable state, so tinting one row's background
                // does not recolour other views that share the same drawable.
                statusView.getBackground().mutate().setTint(Color.parseColor("#D62828"));
                statusView.setTextColor(Color.parseColor("#D62828"));
                statusView.setText(status);
                break;
            case 10: //会议已结束
                holder.iconView.setImageResource(R.drawable.ic_meeting_end);
                status = "已结束";
                statusView.getBackground().mutate().setTint(Color.parseColor("#999999"));
                statusView.setTextColor(Color.parseColor("#999999"));
                statusView.setText(status);
                break;
            default: //会议未开始

                holder.iconView.setImageResource(R.drawable.ic_meeting_not_start);
                status = "未开始";
                statusView.getBackground().mutate().setTint(Color.parseColor("#FCBF49"));
                statusView.setTextColor(Color.parseColor("#FCBF49"));
                statusView.setText(status);
                break;
        }


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each real row returns its own position as its view type, so any non-negative value is
     * inflated with the normal item layout.
     */
    @Override
    public int getItemViewType(int position) {
        // -1 marks the empty placeholder item
        return (conferences == null || conferences.size() <= 0) ? -1 : position;
    }

    /**
     * Removes the first conference whose id matches; an unknown id changes nothing.
     */
    public void removeConference(String confId) {

        for (int i = 0; i < conferences.size(); i++) {
            if (TextUtils.equals(conferences.get(i).getId(), confId)) {
                conferences.remove(i);
                // Same placeholder rule as in addOrUpdateConference: the count stays at 1, so a
                // full refresh is needed.
                if (conferences.isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(i + 1);
                }
                break;
            }
        }
    }

    /**
     * Non-static so it can read the adapter's list and listener when clicked.
     */
    class ConferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView; //会议名称
        private final TextView timeView; //会议时间
        /**
         * Declared as View but cast to TextView when bound, so the status_view element in the
         * layout must be a TextView.
         */
        private final View statusView; //会议状态
        private final ImageView iconView;//会议图标

        ConferenceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_meeting_name);
            timeView = itemView.findViewById(R.id.tv_meeting_time);
            iconView = itemView.findViewById(R.id.iv_cover);
            statusView = itemView.findViewById(R.id.status_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is decremented by one before lookup; any result outside the
            // list, such as -1 from position 0, ends the click without calling the listener.
            int pos = getAbsoluteAdapterPosition();
            pos--;
            LogUtils.logDebug("ConferenceAdapter", "pos=" + pos);
            if (clickListener != null && conferences != null && conferences.size() > 0) {
                if (pos < 0 || pos >= conferences.size()) {
                    return;
                }
                clickListener.onItemClick(v, conferences.get(pos));
            }
        }
    }

    public interface ConferenceClickListener {
        void onItemClick(View view, ConfInfo conferenceInfo);
    }

    public void setOnItemClickListener(ConferenceClickListener conferenceClickListener) {
        this.clickListener = conferenceClickListener;
    }

    @Override
    public int getItemCount() {
        // One row for the placeholder when there is nothing to show.
        return conferences == null || conferences.isEmpty() ? 1 : conferences.size();
    }

}
