/*
 * Tests MRecyclerView, which puts a header row at position 0, so item index i shows at adapter
 * position i + 1. The first test checks binding and that full and payload notifications sent with
 * index + 1 reach the right rows, while getAdapter still returns the plain adapter. The second
 * drives the refresh and load-more callbacks of its listener through refresh, scroll-state
 * changes, completion calls and the no-more flag.
 */
package com.alvoria.phone.view.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    /** Rows of 100 px showing their text; like the app's adapters it notifies index + 1. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The tests change this list directly and then send the matching notification themselves.
         */
        final List<String> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Fixed 100 px rows in a 300 px view mean 20 rows do not fit. The list therefore
            // starts away from its end.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        /** Like ChatMessageAdapter: a partial bind touches only its payload, with no full bind. */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Only the tag records the payloads; the text is left as it was. This shows a payload
            // notification never falls through to the full bind.
            holder.itemView.setTag(payloads.toString());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
    }

    /**
     * Fills count rows named "row0", "row1" and so on, hosts the list as an activity's whole
     * content, and lays it out once so holders exist.
     */
    private static MRecyclerView attach(Rows rows, int count) {
        for (int i = 0; i < count; i++) {
            rows.items.add("row" + i);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRecyclerView rv = new MRecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(rows);
        activity.setContentView(rv);
        layout(rv);
        return rv;
    }

    private static String textAt(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void rowsFollowTheHeaderAndIndexPlusOneNotificationsReachThem() {
        Rows rows = new Rows();
        MRecyclerView rv = attach(rows, 2);
        assertSame(rows, rv.getAdapter());
        assertEquals("row0", textAt(rv, 1));
        // ConferenceAdapter turns the adapter position back into an index with pos--
        assertEquals(1, rv.findViewHolderForAdapterPosition(1).getAbsoluteAdapterPosition());

        rows.items.set(1, "changed");
        // Position 2 is index 1, the row just changed.
        rows.notifyItemChanged(2);
        rows.items.add("added");
        // After the add the size is 3, which equals the new index 2 plus one.
        rows.notifyItemInserted(rows.items.size());
        layout(rv);
        assertEquals("changed", textAt(rv, 2));
        assertEquals("added", textAt(rv, 3));

        rows.items.set(0, "not rebound");
        // Index 0 is notified at position 1 with a payload. The tag becomes "[status]" from the
        // payload list's toString, and the text stays "row0".
        rows.notifyItemChanged(1, "status");
        layout(rv);
        assertEquals("row0", textAt(rv, 1));
        assertEquals("[status]", rv.findViewHolderForAdapterPosition(1).itemView.getTag());
    }

    @Test
    public void refreshAndLoadMoreReachTheListenerUntilNoMore() {
        Rows rows = new Rows();
        MRecyclerView rv = attach(rows, 20);
        int[] calls = new int[2];
        rv.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        rv.refresh();
        rv.refreshComplete();
        rv.setRefresh(false);
        rv.refresh();
        // The first refresh reaches the listener. After setRefresh(false) a further refresh does
        // not.
        assertEquals(1, calls[0]);

        // The list is at its top, so an idle scroll state does not ask for more.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("not at the end yet", 0, calls[1]);
        // Position 20 is the last item behind the header; the layout pass applies the scroll.
        rv.scrollToPosition(20);
        layout(rv);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // A second idle while the first load is still running is ignored.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("once while loading", 1, calls[1]);
        rv.loadComplete();
        // Once the loading is complete and noMore is set, reaching the end no longer calls
        // onLoadMore.
        rv.setNoMore(true);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, calls[1]);
    }
}
