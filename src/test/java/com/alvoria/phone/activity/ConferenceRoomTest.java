package com.alvoria.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alvoria.phone.UlinkApplication;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Proxy;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.mideto.im.common.protobuf.MsgInfo;
import com.mideto.im.sdk.ImEngine;

import ecm.EcmClient;
import org.greenrobot.eventbus.EventBus;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;

import api.model.JoinInfo;
import api.model.PublishSettings;
import api.model.Result;
import api.view.VideoLayout;
import app.conference.ConferenceClientHolder;
import app.conference.ConferenceView;
import conference.listener.ParticipantListener;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ecm.model.ConfInfo;
import owt.conference.RemoteStream;
import api.model.UserLoginRes;
import stubserver.StubServer;

/** The meeting rooms as their callers open them, on the stub VMS and eMCU (JOBS.md B5-B9). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRoomTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        UlinkApplication.isKilled = false; // the app was started through its splash
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        MmkvStore.putString("sp_vms_host", "http://127.0.0.1");
        MmkvStore.putInt("sp_vms_port", server.port());
        CryptoConfig.setConfigUrl(Config.getVmsUrl() + "/admin/ecm/getISP");
        HttpClient2.init(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"alice\",\"password\":\"04ab\"}";
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getVmsUrl() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        UserSession.saveLoginResult(StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType()));
        MmkvStore.putString("sp_ecm_terminal_name", "alice-ANDROID");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** Ends what a test opened, so that no screen, client or link outlives it (later tests share this JVM). */
    @After
    public void stop() throws ReflectiveOperationException {
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        enableClicks();
        EcmClient.getInstance().logout();
        ConferenceClientHolder.release();
        EventBus.getDefault().removeAllStickyEvents(); // the rooms' last "meeting in background" state
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as Android does with the intent its caller gives. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The extras ConfInfoActivity.enterConferenceActivity gives. */
    private static Intent roomIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ulink_name", "Alice")
                .putExtra("ulink_meeting_number", "800001").putExtra("ulink_meeting_passowrd", "")
                .putExtra("ulink_confid", "c1").putExtra("sp_audio_default", true).putExtra("sp_video_default", true);
    }

    /** Another participant, as the SFU screen's client joins the same eMCU room; it records what it hears. */
    private ConferenceView other(String terminal, String userId, String name, List<String> heard) throws InterruptedException {
        ConferenceView other = new ConferenceView(RuntimeEnvironment.getApplication(), Collections.emptyList());
        other.initVideoLayout(new VideoLayout(RuntimeEnvironment.getApplication()));
        other.setObserver((ParticipantListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ParticipantListener.class}, (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : " " + java.util.Arrays.toString(args)))));
        other.join(new JoinInfo(terminal, userId, name, "c1", "", "LAN", server.url(), false, null));
        await(other::isJoined);
        return other;
    }

    private ConferenceView bob() throws InterruptedException {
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
        ConferenceActivity room = open(ConferenceActivity.class, roomIntent(ConferenceActivity.class));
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
    private static String selfId() throws InterruptedException {
        await(() -> ConferenceClientHolder.getClient() != null && ConferenceClientHolder.getClient().isJoined()
                && ConferenceClientHolder.getClient().getSelfInfo() != null);
        return ConferenceClientHolder.getClient().getSelfInfo().getId();
    }

    private ConferenceActivity joinedRoom() throws InterruptedException {
        ConferenceActivity room = open(ConferenceActivity.class, roomIntent(ConferenceActivity.class));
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
        // the room's own stream updates (publish, inViews) first: the panel's list is built on the next layout
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(room.findViewById(R.id.ll_participants));
        View bobsRow = null;
        for (int i = 0; i < 100 && bobsRow == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = room.findViewById(R.id.rv_participant_list);
            if (list == null) continue;
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.tv_participant_name);
                if (name.getText().toString().contains("Bob")) bobsRow = list.getChildAt(c);
            }
        }
        bobsRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set_audio).performClick();
        await(() -> heard.contains("onTrackStateChanged [AUDIO, true]"));
    }

    /** B6: a chat message from the room's chat panel reaches Bob over the IM link, and his answer shows in the panel. */
    @Test
    public void chatPanelSendsAndReceives() throws Exception {
        // the IM link as MeetingService sets it up, for Alice; Bob is a second IM engine bound to the meeting's chat
        LiveScreensTest.imLinkUp(server);
        List<MsgInfo.Msg> bobGot = new CopyOnWriteArrayList<>();
        MethodChannel bob = imEngine(server, "u1002", bobGot);
        bob.invokeMethod("engine:sendMessage", chat("bindChatGroup", "{\"chatGroupId\":\"c1\"}"));

        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = room.findViewById(R.id.et_message);
        input.setText("hello all");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> bobGot.stream().anyMatch(m -> m.getMsgData().getContent().toStringUtf8().contains("hello all")));

        bob.invokeMethod("engine:sendMessage", chat("chatGroupMsg", "{\"type\":\"conf\",\"content\":\"hi Alice\"}"));
        RecyclerView messages = room.findViewById(R.id.rv_message_list);
        await(() -> messages.getAdapter().getItemCount() >= 2);
    }

    /** B6: the meeting's votes are listed from the room's more menu. */
    @Test
    public void moreMenuListsTheMeetingsVotes() throws Exception {
        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        View voteItem = ShadowDialog.getLatestDialog().findViewById(R.id.tv_vote);
        assertEquals(View.VISIBLE, voteItem.getVisibility());
        voteItem.performClick();
        String[] title = new String[1];
        await(() -> {
            Fragment votes = room.getSupportFragmentManager().findFragmentByTag("VoteFragment");
            RecyclerView list = votes == null || votes.getView() == null ? null : votes.getView().findViewById(R.id.rv_vote_list);
            if (list == null) return false;
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView t = list.getChildAt(c).findViewById(R.id.tv_vote_title);
                if (t != null) title[0] = t.getText().toString();
            }
            return title[0] != null;
        });
        assertEquals("Which day for the review?", title[0]);
    }

    /** B6: the host changes the meeting password from the settings panel; the server keeps it. */
    @Test
    public void hostChangesThePasswordInTheSettingsPanel() throws Exception {
        ConferenceActivity room = joinedRoom();
        click(room.findViewById(R.id.ll_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_meeting_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo meeting", ((TextView) room.findViewById(R.id.tv_meeting_topic)).getText().toString());
        click(room.findViewById(R.id.tv_change_password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_change_pwd)).setText("2468");
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> room.getString(R.string.edit_successfully).equals(ShadowToast.getTextOfLatestToast()));
        String info = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url()
                + "/admin/api/v2/conference/getConferenceInfo/c1")).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(info, info.contains("\"pin\":\"2468\""));
    }

    /** A second IM engine (another user's app) on the IM server; what it receives goes to got. */
    static MethodChannel imEngine(StubServer server, String user, List<MsgInfo.Msg> got) throws InterruptedException {
        BinaryMessenger app = new BinaryMessenger();
        new ImEngine(app.getPeer());
        MethodChannel engine = new MethodChannel(app, ImEngine.CHANNEL);
        engine.setMethodCallHandler((call, r) -> {
            try {
                if (call.method.equals("engine:onMessage")) got.add(MsgInfo.Msg.parseFrom((byte[]) call.arguments));
                else got.add(MsgInfo.Msg.newBuilder().setAction(String.valueOf(call.arguments)).build());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        engine.invokeMethod("engine:init", Map.of("naviServer", server.url(), "myId", user, "imToken", server.state().newImToken(user)));
        await(() -> got.stream().anyMatch(m -> m.getAction().equals("ConnectStatus.connected")));
        return engine;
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
        ConferenceView bob = bob();
        SFUMeetingActivity meeting = open(SFUMeetingActivity.class, roomIntent(SFUMeetingActivity.class));
        assertEquals("800001", ((TextView) meeting.findViewById(R.id.tv_meeting_id)).getText().toString());
        String alice = selfId();
        await(() -> streamOf(bob, alice) != null);
        assertTrue(meeting.findViewById(R.id.ll_mic_switch).isClickable());
    }

    /** B8: Bob waits in the waiting room until the host lets him in; then the room screen takes his client over. */
    @Test
    public void hostAdmitsTheWaitingParticipantIntoTheRoom() throws Exception {
        ConferenceView host = other("alice-ANDROID", "u1001", "Alice", new CopyOnWriteArrayList<>());
        MmkvStore.putString("sp_ecm_terminal_name", "bob-ANDROID");
        MmkvStore.putString("sp_userid", "u1002");
        Intent intent = roomIntent(WaitingRoomActivity.class).putExtra("ulink_name", "Bob").putExtra("sfu_mode", false);
        WaitingRoomActivity waiting = open(WaitingRoomActivity.class, intent);
        await(() -> host.getParticipants().stream().anyMatch(p -> "Bob".equals(p.getUserName()) && Boolean.TRUE.equals(p.isWaiting())));
        String bob = selfId();

        // the host's waiting-room panel sends this to the one let in
        host.sendDataMessage(bob, "{\"event\":\"changeWaiting\",\"data\":{\"waiting\":false}}", null);
        await(waiting::isFinishing);
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("come_from_waiting_room", false));
        await(() -> host.getParticipants().stream().anyMatch(p -> p.getId().equals(bob) && Boolean.FALSE.equals(p.isWaiting())));

        open(ConferenceActivity.class, next);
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
        FeedbackActivity feedback = open(FeedbackActivity.class, intent);
        ViewGroup form = feedback.findViewById(R.id.satisfaction);
        await(() -> form.findViewWithTag("3") != null);
        form.findViewWithTag("3").performClick();
        click(feedback.findViewById(R.id.btn_submit_satisfaction));
        await(feedback::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(ConfInfoActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A click on a bound button. Its debouncer re-enables clicks from a handler it keeps on the
     * main looper of the first test in this JVM, so a later test re-enables them itself.
     */
    private static void click(View button) throws ReflectiveOperationException {
        enableClicks();
        button.performClick();
    }

    private static void enableClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
