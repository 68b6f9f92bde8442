package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.awaitValue;
import static com.alvoria.phone.AppRule.next;
import static com.alvoria.phone.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import call.manager.CallManager;
import call.manager.IceConfig;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.fragment.RoomFragment;
import com.alvoria.phone.model.Config;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.mideto.ulink.poc.R;

import ecm.EcmClient;
import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The meeting jobs (JOBS.md B1-B4, B10) of a signed-in user against the stub VMS server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    @Rule
    public final AppRule app = new AppRule();

    @Before
    public void setUp() throws Exception {
        app.start("alice");
    }

    private String call(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app.server.url() + path))
                .header("Authorization", Config.getVmsToken()).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Books a cloud meeting from now for an hour, as the booking form sends it; answers the conference. */
    private JsonObject book(String subject) throws Exception {
        long now = System.currentTimeMillis();
        String body = call("POST", "/admin/api/v2/conference", "{\"all_conference_type\":\"3\",\"tenantId\":\"t1\",\"description\":\"" + subject
                + "\",\"type\":3,\"pin\":\"\",\"parametersConfig\":\"{\\\"joinAudio\\\":true,\\\"joinWaitingRoom\\\":false}\","
                + "\"schedule\":[{\"startTime\":" + now + ",\"endTime\":" + (now + 3600_000) + "}],\"participants\":[]}");
        return StubServer.GSON.fromJson(body, JsonObject.class).getAsJsonObject("data").getAsJsonArray("conferences").get(0).getAsJsonObject();
    }

    private String status(String confId) throws Exception {
        return StubServer.GSON.fromJson(call("GET", "/admin/api/v2/conference/getConferenceInfo/" + confId, ""), JsonObject.class)
                .getAsJsonObject("data").get("status").getAsString();
    }

    /** A row of an MRecyclerView once loaded (row 0 is its header). */
    private static View row(Activity a, int list, int index) {
        RecyclerView rv = awaitValue(() -> a.findViewById(list));
        return awaitValue(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(index + 1);
            return h == null ? null : h.itemView;
        });
    }

    /** ConfInfoActivity opened with the caller's intent, once the server's copy is bound. */
    private ConfInfoActivity confInfo(Intent intent) {
        ConfInfoActivity screen = app.open(ConfInfoActivity.class, intent);
        await(() -> !text(screen, R.id.tv_meeting_status).isEmpty());
        return screen;
    }

    /** B1 and issue 9: today's meetings list opens a meeting's details; the schedule lists it too. */
    @Test
    public void todaysMeetingsOpenTheirDetailsAndTheSchedule() throws Exception {
        book("Weekly sync");
        MainActivity main = app.open(MainActivity.class, null);
        View item = row(main, R.id.rv_today_meeting, 0);
        assertEquals("Weekly sync", ((TextView) item.findViewById(R.id.tv_meeting_name)).getText().toString());
        item.performClick();
        ConfInfoActivity details = confInfo(next(ConfInfoActivity.class));
        assertEquals("Weekly sync", text(details, R.id.tv_meeting_name));
        assertEquals("Alice", text(details, R.id.tv_booking_user));
        assertEquals(details.getString(R.string.meeting_not_started), text(details, R.id.tv_meeting_status));

        main.findViewById(R.id.iv_entrance_schedule).performClick();
        Activity schedule = app.open(ContainerActivity.class, next(ContainerActivity.class));
        // The seed's running conference has no times: not today's, but first in the schedule.
        View scheduled = row(schedule, R.id.rv_meeting, 1);
        assertEquals("Weekly sync", ((TextView) scheduled.findViewById(R.id.tv_meeting_name)).getText().toString());
        scheduled.performClick();
        assertEquals(details.getIntent().getStringExtra("ulink_confid"), next(ConfInfoActivity.class).getStringExtra("ulink_confid"));
    }

    /** B2 and issue 9: book a cloud meeting; its advanced settings open; the licence keeps live/record off. */
    @Test
    public void bookCloudMeetingOpensItsDetails() throws Exception {
        BookingAcitivity activity = app.open(BookingAcitivity.class, null);
        LinearLayout types = activity.findViewById(R.id.ll_meeting_type_list);
        await(() -> types.getChildCount() > 0);
        types.findViewWithTag("3").performClick();
        activity.findViewById(R.id.btn_next_step).performClick();
        View create = awaitValue(() -> {
            View b = activity.findViewById(R.id.btn_create_room);
            return b != null && b.isEnabled() ? b : null;
        });
        // The tenant assigns the meeting account: the form asks for none once the tenant's settings are in.
        await(() -> activity.findViewById(R.id.meeting_account_views).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.sc_living).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sc_recording).getVisibility());

        activity.findViewById(R.id.config_holder).performClick();
        Intent config = next(MeetingConfigActivity.class);
        MeetingConfigActivity settings = app.open(MeetingConfigActivity.class, config);
        // The cloud template's joinAudio row, titled by its option, on as the template sets it.
        TextView option = awaitValue(() -> settings.findViewById(R.id.tv_title));
        assertEquals("Microphone on when joining", option.getText().toString());
        CompoundButton joinAudio = settings.findViewById(R.id.sc_value);
        assertTrue(joinAudio.isChecked());
        // Turned off and handed back to the form, it is what the booking sends.
        joinAudio.performClick();
        settings.findViewById(R.id.base_nav_back).performClick();
        shadowOf(activity).receiveResult(config, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        ((EditText) activity.findViewById(R.id.et_meeting_name)).setText("Weekly sync");
        create.performClick();
        ConfInfo booked = next(ConfInfoActivity.class).getParcelableExtra("ConfInfo");
        assertEquals("Weekly sync", booked.getDescription());
        assertEquals("u1001", booked.getBookingUserId());
        assertEquals("{\"joinAudio\":false}", booked.getParametersConfig());
    }

    /** B3: the booker starts the meeting now, the push refreshes it, join goes to the room; then closes it. */
    @Test
    public void conferenceDetailsStartRefreshJoinAndClose() throws Exception {
        ConfInfo conf = StubServer.GSON.fromJson(book("Review"), ConfInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfInfoActivity.class)
                .putExtra("auto_join_meeting", false).putExtra("ulink_meeting_number", conf.getConfNum())
                .putExtra("ulink_confid", conf.getId()).putExtra("ulink_meeting_passowrd", conf.getPin()).putExtra("ConfInfo", conf);
        ConfInfoActivity screen = confInfo(intent);
        // Its settings, read-only.
        screen.findViewById(R.id.rl_meeting_settings).performClick();
        MeetingConfigActivity settings = app.open(MeetingConfigActivity.class, next(MeetingConfigActivity.class));
        assertEquals("是", awaitValue(() -> (TextView) settings.findViewById(R.id.tv_switch_desc)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_start).getVisibility());
        screen.findViewById(R.id.btn_start).performClick();
        await(() -> {
            try {
                return "1".equals(status(conf.getId()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The server's push that the conference changed, as the ECM link hands it on.
        SubscribeMessage push = new SubscribeMessage();
        push.setType("conf");
        push.setTaskId("task1");
        push.setInfo(conf);
        EcmClient.getInstance().onSubscribe(push);
        await(() -> screen.getString(R.string.meeting_started).equals(text(screen, R.id.tv_meeting_status)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_join_meeting).getVisibility());
        screen.findViewById(R.id.btn_join_meeting).performClick();
        Intent join = next(ConferenceActivity.class);
        assertEquals(conf.getId(), join.getStringExtra("ulink_confid"));

        ConfInfoActivity again = confInfo(intent);
        again.findViewById(R.id.base_nav_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close_meeting).performClick();
        await(again::isFinishing);
        assertEquals("10", status(conf.getId()));
    }

    /** B4: a conference number opens its details; a plain number that is no conference is called. */
    @Test
    public void joinByNumberOpensDetailsOrCallsTheNumber() throws Exception {
        String confNum = book("Review").get("confNum").getAsString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // No CM server listens here: registration fails and call events are queued, as offline.
        CallManager.getInstance().init(RuntimeEnvironment.getApplication(), new IceConfig("http://127.0.0.1:9", "Basic x", new ArrayList<>()));
        CallManager.getInstance().connect("alice", "1001", "u1001", "cm", new app.callback.ResultCallback<owt.conference.ConferenceInfo>() {
            public void onSuccess(owt.conference.ConferenceInfo data) { }
            public void onError(cm.model.UlinkError error) { }
        });
        ManualJoinActivity activity = app.open(ManualJoinActivity.class,
                new Intent().putExtra("register_user", true));
        EditText number = activity.findViewById(R.id.et_meeting_url);
        number.setText(confNum);
        activity.findViewById(R.id.btn_join).performClick();
        assertEquals(confNum, next(ConfInfoActivity.class).getStringExtra("ulink_meeting_number"));

        number.setText("1002");
        CallManager.currentCallId = null;
        activity.findViewById(R.id.btn_join).performClick();
        awaitValue(() -> CallManager.currentCallId);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** B10: a user with the room permission gets the room tab. */
    @Test
    public void roomTabShowsTheRoomScreen() throws Exception {
        app.signIn("bob");
        MainActivity main = app.open(MainActivity.class, null);
        TabLayout tabs = main.findViewById(R.id.tl_navigation);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(awaitValue(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomFragment && f.isResumed()).findFirst().orElse(null)).getView() != null);
    }
}
