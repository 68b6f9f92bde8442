package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;

import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.AppRule;
import com.mideto.ulink.poc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Proxy;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.mideto.im.common.protobuf.MsgInfo;

import io.flutter.plugin.common.MethodChannel;
import org.greenrobot.eventbus.EventBus;

import api.model.JoinInfo;
import api.model.PublishSettings;
import api.view.VideoLayout;
import app.conference.ConferenceClientHolder;
import app.conference.ConferenceView;
import app.helper.BackgroundManager;
import app.helper.StreamTypes;
import conference.listener.ParticipantListener;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ecm.model.ConfInfo;
import owt.conference.RemoteStream;
import stubserver.StubServer;

/** The meeting rooms as their callers open them, on the stub VMS and eMCU (JOBS.md B5-B9). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRoomTest {
    @Rule
    public final AppRule app = new AppRule();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = app.server;
        app.start("alice");
        MmkvStore.putString("sp_ecm_terminal_name", "alice-ANDROID");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** A request to the VMS as a signed-in user's app sends it (token: the user's, or none). */
    private String post(String path, String token, String json) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(server.url() + path)).header("Content-Type", "application/json");
        if (token != null) req.header("Authorization", token);
        return java.net.http.HttpClient.newHttpClient().send(req.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The rooms' client ends with their screens, so that none outlives the test (later tests share this JVM). */
    @After
    public void stop() {
        app.closeScreens();
        ConferenceClientHolder.release();
    }

    /** The extras ConfInfoActivity.enterConferenceActivity gives. */
    private static Intent roomIntent(Class<?> screen) {
        return roomIntent(screen, "c1", "800001");
    }

    private static Intent roomIntent(Class<?> screen, String conf, String number) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ulink_name", "Alice")
                .putExtra("ulink_meeting_number", number).putExtra("ulink_meeting_passowrd", "")
                .putExtra("ulink_confid", conf).putExtra("sp_audio_default", true).putExtra("sp_video_default", true);
    }

    /** Another participant, as the SFU screen's client joins the same eMCU room; it records what it hears, and leaves when the test ends. */
    private ConferenceView other(String terminal, String userId, String name, List<String> heard) {
        return other(terminal, userId, name, heard, "c1");
    }

    private ConferenceView other(String terminal, String userId, String name, List<String> heard, String conf) {
        ConferenceView other = new ConferenceView(RuntimeEnvironment.getApplication(), Collections.emptyList());
        other.initVideoLayout(new VideoLayout(RuntimeEnvironment.getApplication()));
        other.setObserver((ParticipantListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ParticipantListener.class}, (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : " " + java.util.Arrays.toString(args)))));
        other.join(new JoinInfo(terminal, userId, name, conf, "", "LAN", server.url(), false, null));
        app.atEnd(other::leave);
        await(() -> other.isJoined() && other.getSelfInfo() != null); // the join marks joined before it finds self
        return other;
    }

    private ConferenceView bob() {
        return other("bob-ANDROID", "u1002", "Bob", new CopyOnWriteArrayList<>());
    }

    private static RemoteStream streamOf(ConferenceView viewer, String origin) {
        for (RemoteStream s : viewer.getClient().info().getRemoteStreams()) {
            if (origin.equals(s.origin())) return s;
        }
        return null;
    }

    /** B5: the MCU room joins, publishes the camera and subscribes the room's mix; mic and camera toggles reach the others; leave opens the feedback. */
    @Test
    public void mcuRoomJoinsPublishesTogglesAndLeavesToFeedback() throws Exception {
        ConferenceView bob = bob();
        ConferenceActivity room = app.open(ConferenceActivity.class, roomIntent(ConferenceActivity.class));
        String alice = selfId();
        await(() -> streamOf(bob, alice) != null && field(room, "mixSubscription") != null);
        RemoteStream camera = streamOf(bob, alice);
        assertEquals("active", camera.audioStatus);

        View mic = room.findViewById(R.id.ll_mic_switch), cam = room.findViewById(R.id.ll_cam_switch);
        await(() -> mic.isClickable() && cam.isClickable());
        click(mic);
        await(() -> "inactive".equals(camera.audioStatus) && ((ViewGroup) mic).getChildAt(0).isSelected());
        click(cam);
        await(() -> "inactive".equals(camera.videoStatus) && ((ViewGroup) cam).getChildAt(0).isSelected());
        click(room.findViewById(R.id.iv_cam_direction_switch));
        click(room.findViewById(R.id.tv_leave));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent feedback = shadowOf(room).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("c1", feedback.getStringExtra("ID"));
        assertEquals(1, feedback.getIntExtra("FeedbackType", 0));
        await(() -> streamOf(bob, alice) == null);
        assertTrue(room.isFinishing());
    }

    /** This app's participant id, once its client (the one the screen holds) has joined. */
    private static String selfId() {
        await(() -> ConferenceClientHolder.getClient() != null && ConferenceClientHolder.getClient().isJoined()
                && ConferenceClientHolder.getClient().getSelfInfo() != null);
        return ConferenceClientHolder.getClient().getSelfInfo().getId();
    }

    private ConferenceActivity joinedRoom() {
        ConferenceActivity room = app.open(ConferenceActivity.class, roomIntent(ConferenceActivity.class));
        selfId();
        await(() -> field(room, "publication") != null);
        return room;
    }

    /** B6: the host opens the participants panel and mutes Bob from his row. */
    @Test
    public void hostMutesAParticipantFromTheParticipantsPanel() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        ConferenceView bob = other("bob-ANDROID", "u1002", "Bob", heard);
        boolean[] published = new boolean[1];
        bob.publish(new PublishSettings(640, 360, 15, 512, true, true), new app.callback.ResultCallback<Void>() {
            public void onSuccess(Void v) { published[0] = true; }
            public void onError(cm.model.UlinkError e) { }
        });
        await(() -> published[0]);
        ConferenceActivity room = joinedRoom();
        openParticipants(room);
        row(room, "Bob").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set_audio).performClick();
        await(() -> heard.contains("onTrackStateChanged [AUDIO, true]"));
    }

    /**
     * Opens the participants panel and lays the screen out at once, as a device does in its next
     * frame: the panel's pages exist before the room's next update reaches them.
     */
    private static void openParticipants(ConferenceActivity room) throws ReflectiveOperationException {
        click(room.findViewById(R.id.ll_participants));
        room.getSupportFragmentManager().executePendingTransactions();
        View screen = room.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1000, 2000);
    }

    /** The row of the participants panel whose name shows the given text, once the panel lists it. */
    private static View row(Activity room, String name) {
        await(() -> rowNow(room, name) != null);
        return rowNow(room, name);
    }

    private static View rowNow(Activity room, String name) {
        RecyclerView list = room.findViewById(R.id.rv_participant_list);
        return list == null ? null : child(list, c -> text(c, R.id.tv_participant_name).contains(name));
    }

    /** The first child of a list (laid out on a 1000x2000 screen) that matches, or null. */
    private static View child(RecyclerView list, java.util.function.Predicate<View> match) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int c = 0; c < list.getChildCount(); c++) {
            if (match.test(list.getChildAt(c))) return list.getChildAt(c);
        }
        return null;
    }

    /** The text of a view's descendant, "" when it has none. */
    private static String text(View parent, int id) {
        TextView t = parent == null ? null : parent.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /** Opens a participant's host sheet from the participants panel and picks an item. */
    private static void hostAction(Activity room, String name, int item) {
        row(room, name).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * B6: Bob joins while Alice hosts: her room lists him and tells her so. The host calls on Bob,
     * renames him (her list too) and makes him host from his row; Bob's client hears each, and
     * Alice then raises her hand.
     */
    @Test
    public void hostControlsOfTheParticipantsPanelReachBob() throws Exception {
        ConferenceActivity room = joinedRoom();
        openParticipants(room);
        ConferenceView bob = bob();
        String bobId = bob.getSelfInfo().getId();
        await(() -> {
            ViewGroup notices = (ViewGroup) field(room, "joinPopup");
            return rowNow(room, "Bob") != null && notices != null && notices.getChildCount() == 1
                    && "Bob加入了会议".equals(((TextView) notices.getChildAt(0)).getText().toString());
        });
        // the app's own client lists each participant once
        assertEquals(2, ConferenceClientHolder.getClient().getParticipants().size());

        hostAction(room, "Bob", R.id.tv_call_the_roll);
        await(() -> bobId.equals(bob.getConfInfo().getCallTheRolledPid()) && text(rowNow(room, "Bob"), R.id.tv_participant_marks).contains("点名中"));

        hostAction(room, "Bob", R.id.tv_rename_participant);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Robert");
        rename.findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> "Robert".equals(bob.getSelfInfo().getUserName()) && "修改成功".equals(ShadowToast.getTextOfLatestToast()) && rowNow(room, "Robert") != null);

        hostAction(room, "Robert", R.id.tv_set_host);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> "bob-ANDROID".equals(bob.getConfInfo().getHostMail()) && text(rowNow(room, "Robert"), R.id.tv_participant_name).contains("主持人"));

        // no longer host, Alice raises her hand from the more menu
        click(room.findViewById(R.id.ll_more));
        View hand = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hands);
        assertEquals(View.VISIBLE, hand.getVisibility());
        hand.performClick();
        await(() -> bob.getConfInfo().getHands() != null && bob.getConfInfo().getHands().contains("alice-ANDROID")
                && text(rowNow(room, "Alice"), R.id.tv_participant_marks).contains("举手"));
    }

    /** B6: the host closes the chat and opens the waiting room from the more menu; Bob's client hears both. */
    @Test
    public void hostSwitchesChatAndWaitingRoom() throws Exception {
        ConferenceView bob = bob();
        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disable_chat).performClick();
        await(() -> bob.getConfInfo() != null && !bob.getConfInfo().isConfTalkEnable() && !room.confInfo.isConfTalkEnable());
        click(room.findViewById(R.id.ll_more));
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.more_enable_chat), text(more.getWindow().getDecorView(), R.id.tv_disable_chat));
        more.findViewById(R.id.tv_open_waiting_room).performClick();
        await(() -> bob.getConfInfo().isJoinWaitingRoom() && room.confInfo.isJoinWaitingRoom());
        click(room.findViewById(R.id.ll_more));
        assertEquals(room.getString(R.string.more_disable_waiting_room), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_open_waiting_room));
    }

    /** B6: a chat message from the room's chat panel reaches Bob over the IM link, and his answer shows in the panel. */
    @Test
    public void chatPanelSendsAndReceives() throws Exception {
        // the IM link as MeetingService sets it up, for Alice; Bob is a second IM engine bound to the meeting's chat
        app.imLinkUp("u1001");
        List<MsgInfo.Msg> bobGot = new CopyOnWriteArrayList<>();
        MethodChannel bob = app.imEngine("u1002", bobGot);
        bob.invokeMethod("engine:sendMessage", chat("bindChatGroup", "{\"chatGroupId\":\"c1\"}"));

        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_chat).performClick();
        AppRule.idle();
        EditText input = room.findViewById(R.id.et_message);
        input.setText("hello all");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> bobGot.stream().anyMatch(m -> m.getMsgData().getContent().toStringUtf8().contains("hello all")));

        bob.invokeMethod("engine:sendMessage", chat("chatGroupMsg", "{\"type\":\"conf\",\"content\":\"hi Alice\"}"));
        RecyclerView messages = room.findViewById(R.id.rv_message_list);
        await(() -> messages.getAdapter().getItemCount() >= 2);
    }

    /**
     * B6: the meeting's vote is listed from the more menu; Alice answers it on its detail screen and
     * Bob from his app; once the results are out, the result screen counts both answers.
     */
    @Test
    public void voteIsAnsweredAndItsResultCounted() throws Exception {
        ConferenceActivity room = joinedRoom();
        Fragment votes = openVotes(room);
        voteRow(votes, "进行中").performClick();
        View[] monday = new View[1];
        await(() -> (monday[0] = votes.getView().findViewById(R.id.votes) == null ? null : votes.getView().findViewById(R.id.votes).findViewWithTag("1")) != null);
        monday[0].performClick();
        click(votes.getView().findViewById(R.id.btn_submit_vote));
        await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));

        String bob = app.login("bob").getData().getAcessToken();
        String ballot = "{\"fkSatisfaction\":\"v1\",\"terminalName\":\"bob-IOS\",\"resultDetailList\":[{\"id\":\"vq1\",\"result\":\"1\"}]}";
        assertTrue(post("/admin/vote/vote", bob, ballot).contains("\"code\":0"));
        // the host publishes the results at the VMS
        server.state().seed.getAsJsonObject("room").getAsJsonArray("votes").get(0).getAsJsonObject().addProperty("status", 2);
        ((androidx.fragment.app.DialogFragment) votes).dismiss();
        AppRule.idle();
        Fragment again = openVotes(room);
        voteRow(again, "已结束").performClick();
        await(() -> again.getView().findViewById(R.id.tv_vote_count) != null);
        // the question's options, each a row of its title, count and share
        ViewGroup options = (ViewGroup) again.getView().findViewById(R.id.tv_vote_count).getParent().getParent().getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            shown.append(text(option, R.id.tv_option_title)).append(' ').append(text(option, R.id.tv_vote_count)).append(' ')
                    .append(text(option, R.id.tv_vote_percentage)).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("Monday 2票 100%;") && shown.toString().contains("Tuesday 0票 0%;"));
    }

    /**
     * B6: a vote pushed to the room is offered in a tip that opens it; the vote closed before it
     * has loaded leaves the room running when its answer comes.
     */
    @Test
    public void pushedVoteOpensFromItsTipAndMayBeClosedBeforeItLoads() throws Exception {
        ConferenceActivity room = joinedRoom();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        JsonObject vote = server.state().seed.getAsJsonObject("room").getAsJsonArray("votes").get(0).getAsJsonObject();
        server.route("GET", "/admin/vote/getVoteModel", r -> {
            asked.countDown();
            answer.await(30, TimeUnit.SECONDS);
            return StubServer.ok(vote);
        });
        JsonObject pushed = new JsonObject();
        pushed.addProperty("id", "v1");
        pushed.addProperty("status", 1);
        server.im().push("u1001", "vote_status_info", "c1", pushed, false);
        PopupWindow tip = awaitValue(() -> (PopupWindow) field(room, "voteTipPopup"));
        tip.getContentView().performClick();
        AppRule.idle();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("VoteFragment")).dismiss();
        AppRule.idle();
        answer.countDown();
        await(() -> AppRule.dispatcher().runningCallsCount() == 0);
        AppRule.idle();
        assertTrue(!room.isFinishing());
    }

    /** Opens the vote list from the room's more menu. */
    private static Fragment openVotes(ConferenceActivity room) throws ReflectiveOperationException {
        click(room.findViewById(R.id.ll_more));
        View voteItem = ShadowDialog.getLatestDialog().findViewById(R.id.tv_vote);
        assertEquals(View.VISIBLE, voteItem.getVisibility());
        voteItem.performClick();
        AppRule.idle();
        return room.getSupportFragmentManager().findFragmentByTag("VoteFragment");
    }

    /** The row of the seeded vote once the list shows it in the given state. */
    private static View voteRow(Fragment votes, String status) {
        View[] row = new View[1];
        await(() -> {
            RecyclerView list = votes.getView() == null ? null : votes.getView().findViewById(R.id.rv_vote_list);
            row[0] = list == null ? null : child(list, c -> text(c, R.id.tv_vote_title).equals("Which day for the review?")
                    && text(c, R.id.tv_vote_status).equals(status));
            return row[0] != null;
        });
        return row[0];
    }

    /** B6: the host changes the meeting password from the settings panel; the server keeps it. */
    @Test
    public void hostChangesThePasswordInTheSettingsPanel() throws Exception {
        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_meeting_settings).performClick();
        AppRule.idle();
        assertEquals("Demo meeting", ((TextView) room.findViewById(R.id.tv_meeting_topic)).getText().toString());
        click(room.findViewById(R.id.tv_change_password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_change_pwd)).setText("2468");
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        // the answer's toast, and the change the room hears from the eMCU on its own thread
        await(() -> room.getString(R.string.edit_successfully).equals(ShadowToast.getTextOfLatestToast()) && "2468".equals(room.confInfo.getPin()));
        String info = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url()
                + "/admin/api/v2/conference/getConferenceInfo/c1")).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(info, info.contains("\"pin\":\"2468\""));
    }

    /** B6: Bob's meeting has a watermark and the whiteboard he opened: Alice's room draws the watermark over the video, and its menu opens the board. */
    @Test
    public void watermarkedMeetingShowsTheWatermarkAndOpensTheWhiteboard() throws Exception {
        other("bob-ANDROID", "u1002", "Bob", new CopyOnWriteArrayList<>(), "c4");
        ConferenceActivity room = app.open(ConferenceActivity.class, roomIntent(ConferenceActivity.class, "c4", "800004"));
        selfId();
        await(() -> {
            ViewGroup video = room.findViewById(R.id.parent);
            return video != null && video.getChildAt(video.getChildCount() - 1) instanceof org.webrtc.WaterMarkView;
        });
        await(() -> (boolean) field(room, "whiteboardOpen"));
        click(room.findViewById(R.id.ll_more));
        View board = ShadowDialog.getLatestDialog().findViewById(R.id.tv_drawingboard);
        assertEquals(View.VISIBLE, board.getVisibility());
        board.performClick();
        AppRule.idle();
        Fragment drawing = room.getSupportFragmentManager().findFragmentByTag("DrawingBoardFragment");
        assertTrue(drawing.isResumed() && drawing.getView().findViewById(R.id.drawingview) != null);
    }

    /** Shares the screen from the room's more menu, the system's capture dialog and overlay permission granted. */
    private static void shareScreen(Activity room) throws ReflectiveOperationException {
        Intent capture = ((android.media.projection.MediaProjectionManager) room.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        shadowOf(room.getPackageManager()).addActivityIfNotPresent(capture.getComponent());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_screen_sharing).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        shadowOf(room).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    private static RemoteStream screenOf(ConferenceView viewer, String origin) {
        for (RemoteStream s : viewer.getClient().info().getRemoteStreams()) {
            if (origin.equals(s.origin()) && StreamTypes.isShareStream(s)) return s;
        }
        return null;
    }

    /** B6: Alice shares her screen from the more menu; Bob's client sees the screen stream until she stops it. */
    @Test
    public void screenShareFromTheMoreMenuReachesBob() throws Exception {
        ConferenceView bob = bob();
        ConferenceActivity room = joinedRoom();
        String alice = selfId();
        shareScreen(room);
        await(() -> screenOf(bob, alice) != null && field(room, "screenPublication") != null);
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_screen_sharing).performClick();
        await(() -> screenOf(bob, alice) == null);
    }

    /** B7: in the SFU meeting a screen share shows the floating bubble, whose tap leads back to the meeting; Bob sees the share until it stops. */
    @Test
    public void sfuScreenShareShowsTheBubbleThatLeadsBack() throws Exception {
        ConferenceView bob = bob();
        SFUMeetingActivity meeting = app.open(SFUMeetingActivity.class, roomIntent(SFUMeetingActivity.class));
        String alice = selfId();
        await(() -> streamOf(bob, alice) != null);
        shareScreen(meeting);
        // the share's state, which the bubble shows
        await(() -> screenOf(bob, alice) != null && EventBus.getDefault().getStickyEvent(com.alvoria.phone.model.MeetingBackgroundModel.class) != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.alvoria.phone.service.ScreenSharingOverlayService.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<com.alvoria.phone.service.ScreenSharingOverlayService> bubble =
                Robolectric.buildService(com.alvoria.phone.service.ScreenSharingOverlayService.class, started).create();
        try {
            View overlay = (View) field(bubble.get(), "overlayView");
            AppRule.idle();
            assertEquals("共享中", text(overlay, R.id.tv_label));
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(SFUMeetingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            bubble.destroy();
        }
        click(meeting.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_screen_sharing).performClick();
        await(() -> screenOf(bob, alice) == null);
    }

    /** B6: the stats panel and the virtual background open from the more menu and show the room's own camera. */
    @Test
    public void statsAndVirtualBackgroundShowTheRoomsCamera() throws Exception {
        ConferenceActivity room = joinedRoom();
        owt.base.LocalStream camera = (owt.base.LocalStream) field(room, "cameraStream");
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_statistics).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.sv_stats).getVisibility());
        await(() -> (camera.width + "x" + camera.height).equals(text(room.findViewById(R.id.ll_sent_stats), R.id.tv_stats_outbound_res)));

        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_virtual_background).performClick();
        AppRule.idle();
        androidx.fragment.app.DialogFragment backgrounds = (androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("VideoBackgroundSelectorFragment");
        java.lang.reflect.Field sinks = owt.base.Stream.class.getDeclaredField("sinks");
        sinks.setAccessible(true);
        assertTrue(((List<?>) sinks.get(camera)).contains(backgrounds.getView().findViewById(R.id.renderer)));
        RecyclerView list = backgrounds.getView().findViewById(R.id.rv_background);
        assertEquals(BackgroundManager.getBackgrounds().size(), list.getAdapter().getItemCount());
    }

    /** B9: the Me tab's feedback screen (contact us, the extras MeFragment gives) shows the hotline of the server's dictionary. */
    @Test
    public void contactUsShowsTheHotline() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("ID", "t1").putExtra("FeedbackType", 2);
        FeedbackActivity feedback = app.open(FeedbackActivity.class, intent);
        ViewGroup form = feedback.findViewById(R.id.satisfaction);
        await(() -> "400-000-0000".equals(text(feedback.getWindow().getDecorView(), R.id.tv_consumer_hotline)) && form.findViewWithTag("3") != null);
    }

    /** A message of the meeting's chat group c1 as an IM client sends it. */
    private static byte[] chat(String action, String content) {
        return MsgInfo.Msg.newBuilder().setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG)).setAction(action).setClientMsgId(1)
                .setMsgData(MsgInfo.MsgData.newBuilder().setSendName("Bob").setTargetId("c1").setChatType(6).setContentType("Text")
                        .setContent(ByteString.copyFromUtf8(content))).build().toByteArray();
    }

    /** B7: the SFU meeting joins with the extras ConfInfoActivity gives and publishes the camera. */
    @Test
    public void sfuMeetingJoinsAndPublishes() throws Exception {
        // a back (0) and a front (1) camera; the room publishes the front one
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ConferenceView bob = bob();
        SFUMeetingActivity meeting = app.open(SFUMeetingActivity.class, roomIntent(SFUMeetingActivity.class));
        assertEquals("800001", ((TextView) meeting.findViewById(R.id.tv_meeting_id)).getText().toString());
        String alice = selfId();
        await(() -> streamOf(bob, alice) != null);
        assertTrue(meeting.findViewById(R.id.ll_mic_switch).isClickable());
        // its stats panel, from the more menu, shows the camera it publishes
        click(meeting.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_statistics).performClick();
        RemoteStream published = streamOf(bob, alice);
        String size = published.publicationSettings.videoPublicationSettings.resolutionWidth + "x" + published.publicationSettings.videoPublicationSettings.resolutionHeight;
        await(() -> size.equals(text(meeting.findViewById(R.id.fl_stats_fragment_container), R.id.tv_stats_outbound_res)));
        // the direction button turns the camera to the back one, which goes on capturing
        click(meeting.findViewById(R.id.iv_cam_direction_switch));
        Object camera = field(field(meeting, "conferenceController"), "capturer");
        assertTrue(((String) field(camera, "cameraName")).contains("Facing back"));
        assertTrue((Boolean) field(camera, "capturing"));
    }

    /** B8: Bob waits in the waiting room until the host lets him in; then the room screen takes his client over. */
    @Test
    public void hostAdmitsTheWaitingParticipantIntoTheRoom() throws Exception {
        ConferenceView host = other("alice-ANDROID", "u1001", "Alice", new CopyOnWriteArrayList<>());
        MmkvStore.putString("sp_ecm_terminal_name", "bob-ANDROID");
        MmkvStore.putString("sp_userid", "u1002");
        Intent intent = roomIntent(WaitingRoomActivity.class).putExtra("ulink_name", "Bob").putExtra("sfu_mode", false);
        WaitingRoomActivity waiting = app.open(WaitingRoomActivity.class, intent);
        await(() -> host.getParticipants().stream().anyMatch(p -> "Bob".equals(p.getUserName()) && Boolean.TRUE.equals(p.isWaiting())));
        String bob = selfId();

        // the host's waiting-room panel sends this to the one let in
        host.sendDataMessage(bob, "{\"event\":\"changeWaiting\",\"data\":{\"waiting\":false}}", null);
        await(waiting::isFinishing);
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("come_from_waiting_room", false));
        await(() -> host.getParticipants().stream().anyMatch(p -> p.getId().equals(bob) && Boolean.FALSE.equals(p.isWaiting())));

        app.open(ConferenceActivity.class, next);
        await(() -> streamOf(host, bob) != null);
    }

    /** B9: after the meeting, the satisfaction form of the conference is answered and taken by the server. */
    @Test
    public void meetingSatisfactionIsSubmitted() throws Exception {
        ConfInfo info = new ConfInfo();
        info.setId("c1");
        // the extras ConferenceActivity.openFeedbackAndFinish gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("ID", "c1")
                .putExtra("FeedbackType", 1).putExtra("ConfInfo", info);
        FeedbackActivity feedback = app.open(FeedbackActivity.class, intent);
        ViewGroup form = feedback.findViewById(R.id.satisfaction);
        await(() -> form.findViewWithTag("3") != null);
        form.findViewWithTag("3").performClick();
        click(feedback.findViewById(R.id.btn_submit_satisfaction));
        await(feedback::isFinishing);
        AppRule.idle();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(ConfInfoActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    /** A click on a bound button, the debounce of an earlier tap reopened first. */
    private static void click(View button) {
        AppRule.reopenTaps();
        button.performClick();
    }

    /** A field of the owner, declared by its class or a superclass. */
    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
