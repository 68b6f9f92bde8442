/*
 * Adds to ConferenceAdapter a handle on the same list object it shows, so pages can be appended in
 * place and the time column can be rewritten with full dates. The hosting list has a header row at
 * adapter position 0, which addItems allows for when it reports inserted positions.
 */
package com.alvoria.phone.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.utils.DateUtils;
import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged conference list of the schedule tabs: the rows of {@link ConferenceAdapter} with the date
 * in the time, since the list spans days.
 */
public class ConferenceScheduleAdapter extends ConferenceAdapter {
    private final List<ConfInfo> items;

    public ConferenceScheduleAdapter(List<ConfInfo> list) {
        // A null list becomes an empty one, so items is never null.
        this(list == null ? new ArrayList<>() : list, null);
    }

    /**
     * The unused Void parameter only gives this constructor a different signature. It lets the one
     * list instance, after the null check, go both to the parent and to items.
     */
    private ConferenceScheduleAdapter(List<ConfInfo> list, Void sameList) {
        // ConferenceAdapter keeps this same list object
        super(list);
        this.items = list;
    }

    public void setListener(ConferenceClickListener listener) {
        setOnItemClickListener(listener);
    }

    public List<ConfInfo> getItems() {
        return items;
    }

    public void setItems(List<ConfInfo> list) {
        setConferences(list);
    }

    /** Appends a page; positions count the list header. */
    public void addItems(List<ConfInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The first page refreshes everything rather than reporting an insertion into an empty
        // list.
        if (items.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
            return;
        }
        // The offset of 1 skips the header. For example, with 10 items a page of 5 is reported at
        // positions 11 to 15.
        int start = items.size() + 1;
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull ConferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The time is rewritten only when there are items, after the parent has bound the row. It
        // shows the start with its date, such as "2023-01-02 09:00 - 10:30".
        if (!items.isEmpty()) {
            ConfInfo conf = items.get(position);
            TextView timeView = holder.itemView.findViewById(R.id.tv_meeting_time);
            timeView.setText(String.format("%s - %s", DateUtils.formatDate(conf.getStartTime(), "yyyy-MM-dd HH:mm"),
                    DateUtils.formatDate(conf.getEndTime(), "HH:mm")));
        }
    }
}
