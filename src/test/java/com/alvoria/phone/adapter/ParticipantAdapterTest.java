/*
 * Tests the two participant list adapters. ParticipantAdapter is hosted in an MRecyclerView, which
 * puts a header before the rows; the test lays it out, changes one participant through the update
 * methods, and lays out again to see the row rebound. ParticipantAdapter2 is bound directly after
 * host, raised-hand, sharing and media updates, to check the name suffixes, the marks line and the
 * media colours for oneself and for another participant.
 */
package com.alvoria.phone.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import owt.base.MediaConstraints;

@RunWith(RobolectricTestRunner.class)
public class ParticipantAdapterTest {

    /**
     * The id goes to the constructor and the terminal name and user name are set. The meeting
     * adapter matches updates on either the id or the terminal name.
     */
    private static ParticipantInfo participant(String id, String terminal, String name) {
        ParticipantInfo p = new ParticipantInfo(id);
        p.setTerminalName(terminal);
        p.setUserName(name);
        return p;
    }

    /**
     * Exact 480×800 measure and layout make RecyclerView create and bind holders now. Without this
     * pass, findViewHolderForAdapterPosition returns null.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** The waiting list sits in an MRecyclerView: the row of index i is at position i + 1. */
    @Test
    public void waitingRoomUpdatesReachTheParticipantsRow() {
        ParticipantInfo a = participant("p1", "t1", "Alice");
        // The padded name still yields the avatar letter "B", so leading whitespace is skipped.
        ParticipantInfo b = participant("p2", "t2", " Bob ");
        b.setOnline(false);
        ParticipantAdapter adapter = new ParticipantAdapter(new ArrayList<>(Arrays.asList(a, b)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRecyclerView rv = new MRecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        layout(rv);
        // b is at index 1, so its row sits at adapter position 2 behind the header.
        View row = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("B", ((TextView) row.findViewById(R.id.iv_header)).getText().toString());
        // While offline the connection icon shows and the move-in action is hidden. Going online
        // swaps the two.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_connection).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_move_in).getVisibility());

        adapter.updateOnlineStatus("p2", true);
        adapter.updateUserName("p2", "Carol");
        // A second layout pass applies the notifications sent by the update calls before the row
        // is read again.
        layout(rv);
        row = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.iv_connection).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_move_in).getVisibility());
        assertEquals("Carol", ((TextView) row.findViewById(R.id.tv_participant_name)).getText().toString());
    }

    /** The meeting list finds a participant by id or terminal name and shows its marks and media. */
    @Test
    public void meetingRowsShowRolesMarksAndMediaOfTheMatchedParticipant() {
        ParticipantInfo me = participant("p1", "t1", "Alice");
        ParticipantInfo other = participant("p2", "t2", "Bob");
        // "t1" is this device's terminal name, so Alice's row at index 0 gets the （我） suffix.
        ParticipantAdapter2 adapter = new ParticipantAdapter2(new ArrayList<>(Arrays.asList(me, other)), "t1");
        // Host and sharing are keyed by terminal name "t2", raised hands by id "p2". All three
        // reach Bob's row.
        adapter.updateHost("t2");
        adapter.updateHandsRaised(new ArrayList<>(Arrays.asList("p2")));
        adapter.updateSharingStatus("t2", true);
        // The media update carries only the id "p2". Its kind is AUDIO, so only audio turns green
        // and video stays grey even though setVideo(true).
        ParticipantInfo media = participant("p2", null, null);
        media.setAudio(true);
        media.setVideo(true);
        adapter.updateMediaStatus(media, MediaConstraints.TrackKind.AUDIO);
        // Removing an unknown id returns null and leaves both rows in place.
        assertNull(adapter.removeParticipant("nobody"));

        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        ParticipantAdapter2.Holder mine = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(mine, 0);
        ParticipantAdapter2.Holder theirs = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(theirs, 1);
        assertEquals("Alice（我）", mine.name.getText().toString());
        // With no marks the marks view is GONE rather than empty.
        assertEquals(View.GONE, mine.marks.getVisibility());
        assertEquals("Bob（主持人）", theirs.name.getText().toString());
        assertEquals("举手 共享中", theirs.marks.getText().toString());
        assertEquals(Color.parseColor("#2BA245"), theirs.audio.getCurrentTextColor());
        assertEquals("video follows only a VIDEO or both-kinds update", Color.parseColor("#BBBBBB"), theirs.video.getCurrentTextColor());
    }
}
