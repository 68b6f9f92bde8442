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
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import call.manager.CallManager;
import call.manager.IceConfig;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.fragment.RoomFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.mideto.ulink.poc.R;

import ecm.EcmClient;
import ecm.model.ConfInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The meeting jobs (JOBS.md B1-B4, B10) of a signed-in user against the stub VMS server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    @Rule
    public final AppRule app = new AppRule();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = app.server;
        app.start("alice");
    }

    private String call(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url() + path))
                .header("Authorization", Config.getVmsToken()).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Books a cloud meeting from now for an hour, as the booking form sends it; answers the conference. */
    private JsonObject book(String subject) throws Exception {
        return book(subject, "");
    }

    private JsonObject book(String subject, String pin) throws Exception {
        long now = System.currentTimeMillis();
        String body = call("POST", "/admin/api/v2/conference", "{\"all_conference_type\":\"3\",\"tenantId\":\"t1\",\"description\":\"" + subject
                + "\",\"type\":3,\"pin\":\"" + pin + "\",\"parametersConfig\":\"{\\\"joinAudio\\\":true,\\\"joinWaitingRoom\\\":false}\","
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
            // Scrolled to, as a user scrolls a short list.
            if (h == null) rv.scrollToPosition(index + 1);
            return h == null ? null : h.itemView;
        });
    }

    /** The details screen's intent as the meeting list builds it. */
    private static Intent detailsOf(ConfInfo conf) {
        return new Intent(RuntimeEnvironment.getApplication(), ConfInfoActivity.class)
                .putExtra("auto_join_meeting", false).putExtra("ulink_meeting_number", conf.getConfNum())
                .putExtra("ulink_confid", conf.getId()).putExtra("ulink_meeting_passowrd", conf.getPin()).putExtra("ConfInfo", conf);
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip() == null ? "" : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The cloud booking form, once it holds the signed-in user (its create button enabled). */
    private BookingAcitivity cloudBookingForm() {
        BookingAcitivity activity = app.open(BookingAcitivity.class, null);
        LinearLayout types = activity.findViewById(R.id.ll_meeting_type_list);
        await(() -> types.getChildCount() > 0);
        types.findViewWithTag("3").performClick();
        activity.findViewById(R.id.btn_next_step).performClick();
        await(() -> {
            View b = activity.findViewById(R.id.btn_create_room);
            return b != null && b.isEnabled();
        });
        return activity;
    }

    /** Opens a picker that the booking form starts, picks its first row, confirms, and hands the result back. */
    private void pick(Activity form, Intent picker, int list) {
        ContainerActivity screen = app.open(ContainerActivity.class, picker);
        row(screen, list, 0).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
        shadowOf(form).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Time passes before the next tap (a tap is ignored in the frame of another).
        AppRule.idle();
    }

    /** ConfInfoActivity opened with the caller's intent, once the server's copy is bound. */
    private ConfInfoActivity confInfo(Intent intent) {
        ConfInfoActivity screen = app.open(ConfInfoActivity.class, intent);
        await(() -> !text(screen, R.id.tv_meeting_status).isEmpty());
        return screen;
    }

    /** B1: today's meetings list (the seed's running one first, at its times) opens a meeting's details; the schedule lists it too. */
    @Test
    public void todaysMeetingsOpenTheirDetailsAndTheSchedule() throws Exception {
        book("Weekly sync");
        MainActivity main = app.open(MainActivity.class, null);
        View running = row(main, R.id.rv_today_meeting, 0);
        JsonObject c1 = server.state().seed.getAsJsonArray("conferences").get(0).getAsJsonObject();
        assertEquals(DateUtils.formatDate(c1.get("startTime").getAsLong(), "HH:mm") + " - " + DateUtils.formatDate(c1.get("endTime").getAsLong(), "HH:mm"),
                ((TextView) running.findViewById(R.id.tv_meeting_time)).getText().toString());
        View item = row(main, R.id.rv_today_meeting, 1);
        assertEquals("Weekly sync", ((TextView) item.findViewById(R.id.tv_meeting_name)).getText().toString());
        item.performClick();
        ConfInfoActivity details = confInfo(next(ConfInfoActivity.class));
        assertEquals("Weekly sync", text(details, R.id.tv_meeting_name));
        assertEquals("Alice", text(details, R.id.tv_booking_user));
        assertEquals(details.getString(R.string.meeting_not_started), text(details, R.id.tv_meeting_status));

        main.findViewById(R.id.iv_entrance_schedule).performClick();
        Activity schedule = app.open(ContainerActivity.class, next(ContainerActivity.class));
        View scheduled = row(schedule, R.id.rv_meeting, 1);
        assertEquals("Weekly sync", ((TextView) scheduled.findViewById(R.id.tv_meeting_name)).getText().toString());
        scheduled.performClick();
        assertEquals(details.getIntent().getStringExtra("ulink_confid"), next(ConfInfoActivity.class).getStringExtra("ulink_confid"));
    }

    /** B2: book a cloud meeting; its advanced settings open; the licence keeps live/record off. */
    @Test
    public void bookCloudMeetingOpensItsDetails() throws Exception {
        BookingAcitivity activity = cloudBookingForm();
        View create = activity.findViewById(R.id.btn_create_room);
        // The tenant assigns meeting accounts itself: the form hides the account choice.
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

    /** B3: the booker starts the meeting now, the server's push turns it "in progress", join goes to the room; then closes it. */
    @Test
    public void conferenceDetailsStartRefreshJoinAndClose() throws Exception {
        app.imLinkUp("u1001");
        ConfInfo conf = StubServer.GSON.fromJson(book("Review"), ConfInfo.class);
        Intent intent = detailsOf(conf);
        ConfInfoActivity screen = confInfo(intent);
        // Its settings, read-only.
        screen.findViewById(R.id.rl_meeting_settings).performClick();
        MeetingConfigActivity settings = app.open(MeetingConfigActivity.class, next(MeetingConfigActivity.class));
        assertEquals("是", awaitValue(() -> (TextView) settings.findViewById(R.id.tv_switch_desc)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_start).getVisibility());
        screen.findViewById(R.id.btn_start).performClick();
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

    /** B6 from the details: the virtual background picker, open when the screen is made again (a turn), comes back with it. */
    @Test
    public void virtualBackgroundPickerSurvivesATurn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConfInfo conf = StubServer.GSON.fromJson(book("Review"), ConfInfo.class);
        ActivityController<ConfInfoActivity> details = app.screen(ConfInfoActivity.class, detailsOf(conf)).setup();
        details.get().findViewById(R.id.virtual_background_views).performClick();
        AppRule.idle();
        details.recreate();
        AppRule.idle();
        assertTrue(details.get().getSupportFragmentManager().findFragmentByTag("VideoBackgroundSelectorFragment").isAdded());
    }

    /** Edits the meeting from its details' menu: the form covers the details, opens filled, takes the new name and saves; back on the details with its result. */
    private void rename(ActivityController<ConfInfoActivity> covered, String name) {
        ConfInfoActivity details = covered.get();
        details.findViewById(R.id.base_nav_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_meeting).performClick();
        Intent edit = next(BookingAcitivity.class);
        covered.pause();
        BookingAcitivity form = app.open(BookingAcitivity.class, edit);
        EditText field = awaitValue(() -> {
            EditText e = form.findViewById(R.id.et_meeting_name);
            return e != null && e.length() > 0 ? e : null;
        });
        field.setText(name);
        form.findViewById(R.id.btn_update_room).performClick();
        await(form::isFinishing);
        shadowOf(details).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        covered.resume();
    }

    /** B2: the booker edits a meeting before and after its start; the new name shows in its details (the push came while the form covered them) and in today's list. */
    @Test
    public void editedMeetingShowsItsNewName() throws Exception {
        app.imLinkUp("u1001");
        ConfInfo conf = StubServer.GSON.fromJson(book("Review"), ConfInfo.class);
        ActivityController<ConfInfoActivity> covered = app.screen(ConfInfoActivity.class, detailsOf(conf)).setup();
        ConfInfoActivity details = covered.get();
        await(() -> !text(details, R.id.tv_meeting_status).isEmpty());
        rename(covered, "Design review");
        await(() -> "Design review".equals(text(details, R.id.tv_meeting_name)));

        details.findViewById(R.id.btn_start).performClick();
        await(() -> details.getString(R.string.meeting_started).equals(text(details, R.id.tv_meeting_status)));
        rename(covered, "Design review 2");
        await(() -> "Design review 2".equals(text(details, R.id.tv_meeting_name)));

        MainActivity main = app.open(MainActivity.class, null);
        assertEquals("Design review 2", ((TextView) row(main, R.id.rv_today_meeting, 1).findViewById(R.id.tv_meeting_name)).getText().toString());
    }

    /** B2: a room and a company account are picked and an invitee is found by phone number; the booking carries them. */
    @Test
    public void bookingCarriesPickedRoomAccountAndInviteeFoundByPhone() throws Exception {
        // A tenant without automatic meeting accounts: the form asks for one.
        server.state().seed.getAsJsonObject("meetings").getAsJsonObject("tenants").getAsJsonObject("t1").addProperty("isAutoCloudRoom", 0);
        BookingAcitivity form = cloudBookingForm();
        form.findViewById(R.id.tv_meeting_rooms_holder).performClick();
        pick(form, next(ContainerActivity.class), R.id.rv_person);
        form.findViewById(R.id.tv_account_selected_holder).performClick();
        pick(form, next(ContainerActivity.class), R.id.rv_accounts);
        assertEquals("Company account 1", text(form, R.id.tv_enterprise_account));

        // Invitees' add tile, then "by phone number".
        ((RecyclerView) form.findViewById(R.id.rv_user_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent types = next(AddParticipantTypeActivity.class);
        AddParticipantTypeActivity type = app.open(AddParticipantTypeActivity.class, types);
        type.findViewById(R.id.rl_phone).performClick();
        Intent search = next(ContainerActivity.class);
        ContainerActivity byPhone = app.open(ContainerActivity.class, search);
        EditText phone = byPhone.findViewById(R.id.et_search);
        phone.setText("13800000002");
        phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(byPhone, R.id.rv_person, 0).performClick();
        byPhone.findViewById(R.id.btn_confirm).performClick();
        shadowOf(type).receiveResult(search, shadowOf(byPhone).getResultCode(), shadowOf(byPhone).getResultIntent());
        shadowOf(form).receiveResult(types, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        AppRule.idle();

        ((EditText) form.findViewById(R.id.et_meeting_name)).setText("Planning");
        form.findViewById(R.id.btn_create_room).performClick();
        ConfInfo booked = next(ConfInfoActivity.class).getParcelableExtra("ConfInfo");
        assertEquals("Company account 1", booked.getCloudRoomName());
        List<String> invited = new ArrayList<>();
        booked.getParticipants().forEach(p -> invited.add(p.getPtType() + ":" + p.getName()));
        assertEquals(List.of("1:Alice", "1:Bob", "0:Room 301"), invited);
    }

    /** B2: one tap on the select-all box of the contact picker (Bob; Alice is the user) and of the room picker (Room 301) selects the whole level, and the box says so. */
    @Test
    public void pickerSelectAllTapSelectsTheWholeLevel() {
        for (int[] picked : new int[][]{{0, R.string.selected_count}, {2, R.string.selected_room_count}}) {
            ContainerActivity picker = app.open(ContainerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("content_type", picked[0]));
            row(picker, R.id.rv_person, 0);
            RadioButton all = picker.findViewById(R.id.rb_select_all);
            long at = SystemClock.uptimeMillis();
            all.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            all.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            AppRule.idle();
            assertTrue(all.isChecked());
            assertEquals(String.format(picker.getString(picked[1]), 1),
                    ((TextView) ((View) all.getParent()).findViewById(R.id.tv_count)).getText().toString());
        }
    }

    /** B3/B4: the details copy the meeting's text (with its dial-in part), QR code and link; the link opens the meeting through the join screen; a wrong password is refused, the right one lets in; so too for a periodic link, which opens its next meeting. */
    @Test
    public void copiedLinkOpensTheMeetingThroughTheJoinScreen() throws Exception {
        ConfInfo conf = StubServer.GSON.fromJson(book("Review", "654321"), ConfInfo.class);
        ConfInfoActivity details = confInfo(detailsOf(conf));
        details.findViewById(R.id.iv_copy_text).performClick();
        await(() -> clip().contains("输入会议号 " + conf.getConfNum() + "#"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shared storage holds Documents, as on a device (the host keeps the two apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        details.findViewById(R.id.iv_copy_qrcode).performClick();
        await(() -> details.getString(R.string.copy_qrcode_to_clipboard).equals(ShadowToast.getTextOfLatestToast()));
        // the QR image as a content URI that another app may read
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("content", clipboard.getPrimaryClip().getItemAt(0).getUri().getScheme());
        details.findViewById(R.id.iv_copy_url).performClick();
        String link = clip();

        ManualJoinActivity join = app.open(ManualJoinActivity.class, new Intent().putExtra("register_user", true));
        assertEquals(conf.getId(), joinWithPassword(join, link).getStringExtra("ulink_confid"));
        // A link that carries the password lets in without asking for it.
        ((EditText) join.findViewById(R.id.et_meeting_url)).setText(link + "&pwd=654321");
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(conf.getId(), next(ConfInfoActivity.class).getStringExtra("ulink_confid"));

        ConfInfoActivity periodic = confInfo(joinWithPassword(join, server.url() + "/join?periodicId=p1"));
        assertEquals("800002", text(periodic, R.id.tv_meeting_number));
        assertEquals("Weekly review", text(periodic, R.id.tv_meeting_name));
    }

    /** Joins by a link to a meeting with the password 654321: a wrong one is refused, the right one lets in; answers the details' start. */
    private static Intent joinWithPassword(ManualJoinActivity join, String link) {
        for (String password : new String[]{"111111", "654321"}) {
            ((EditText) join.findViewById(R.id.et_meeting_url)).setText(link);
            join.findViewById(R.id.btn_join).performClick();
            Dialog dialog = awaitValue(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.et_password) != null ? d : null;
            });
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
            dialog.findViewById(R.id.tv_dialog_yes).performClick();
            await(() -> !dialog.isShowing());
            if (password.equals("111111")) {
                assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());
                assertEquals(null, shadowOf(join).getNextStartedActivity());
            }
        }
        return next(ConfInfoActivity.class);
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
        AppRule.idle();
        assertTrue(awaitValue(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomFragment && f.isResumed()).findFirst().orElse(null)).getView() != null);
    }
}
