/*
 * Robolectric tests drive the one-to-one call screen, the SIP call screen and the SIP conference
 * screen. The first three tests point CallManager at an endpoint where nothing listens, feed
 * call-event JSON straight into its client through receive, and open each screen with the extras
 * that callIntent builds. The later tests start CMServer against the rule's stub server and
 * register a ConferenceRegister as the other phone. That phone exchanges call events with the app
 * through send. aliceOnTheJoinScreen must run before bobsPhone, because bobsPhone reads the server
 * field and the stored eMCU auth that the first helper sets.
 */
package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.fragment.StatsFragment;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.BaseContentProvider;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import call.manager.CallManager;
import call.manager.IceConfig;
import app.callback.CallListener;
import app.callback.ConferenceListener;
import cm.model.call.CallData;
import cm.model.call.CallEvent;
import cm.model.call.CallMedia;
import cm.model.call.CallObject;
import cm.model.call.OneCall;
import cm.model.call.RegisterStatus;
import com.google.gson.GsonBuilder;
import ecm.model.ConfInfo;
import owt.conference.Participant;
import sip.rtc.ConferenceRegister;
import stubserver.StubServer;

/**
 * The call screens as the CM events and CMServer's intents drive them (JOBS.md C2, C3, C4); then
 * the calls from the app's start on the stub server, with a second phone (the app's own CM client)
 * as the other party.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * Two %s slots take the caller's kind and then the called party's kind, so
     * String.format(PARTIES, "ulink", "sip") makes 1002 a ulink caller and 1001 a sip callee. The
     * fragment has no outer braces, so it can be spliced into receive's "call" object or wrapped
     * in braces to parse as a whole CallData.
     */
    private static final String PARTIES = "\"caller\":{\"kind\":\"%s\",\"info\":{\"callName\":\"Bob\",\"callURI\":\"1002\"}},"
            + "\"called\":{\"kind\":\"%s\",\"info\":{\"callName\":\"Alice\",\"callURI\":\"1001\"}},\"media\":{\"audio\":true,\"video\":false},\"bridge\":false";

    /**
     * The rule supplies open, await, the stub server and the atEnd hooks that the helpers below
     * register for teardown.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Before
    public void setUp() {
        // The provider and MMKV are set up before any screen or MmkvStore call in the tests reads
        // stored values.
        Robolectric.setupContentProvider(BaseContentProvider.class);
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // Both runtime permissions are granted up front, so the screens' permission checks find
        // them granted without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // No CM server listens here: registration fails and call events are queued, as offline.
        CallManager.getInstance().init(RuntimeEnvironment.getApplication(), new IceConfig("http://127.0.0.1:9", "Basic x", new ArrayList<>()));
        // Both callbacks ignore their outcome; receive later reaches this manager's client through
        // getClient().
        CallManager.getInstance().connect("alice", "1001", "u1001", "cm", new app.callback.ResultCallback<owt.conference.ConferenceInfo>() {
            public void onSuccess(owt.conference.ConferenceInfo data) { }
            public void onError(cm.model.UlinkError error) { }
        });
    }

    /**
     * The message mimics what the CM client gets from the server: receive("c1", "bye", 200, null)
     * yields {"event":"call-event","data":{"callid":"c1","action":"bye","code":200}}, and a
     * non-null call adds ,"call":{...} inside data.
     */
    private void receive(String callId, String action, int code, String call) {
        CallManager.getInstance().getClient().onMessageReceived("{\"event\":\"call-event\",\"data\":{\"callid\":\"" + callId
                + "\",\"action\":\"" + action + "\",\"code\":" + code + (call == null ? "" : ",\"call\":{" + call + "}") + "}}", "system", "me");
        // Idling the main looper runs whatever the client posted to the UI thread, so the
        // assertions after receive see the screen's reaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only "call_outgoing" stores the name under called_name; every other direction, such as the
     * "call_incomming" the tests pass, stores it under caller_name. Video is always off.
     */
    private static Intent callIntent(Class<?> screen, String direction, String name, String callId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("call_direction", direction)
                .putExtra(direction.equals("call_outgoing") ? "called_name" : "caller_name", name)
                .putExtra("call_video_call", false).putExtra("call_id", callId);
    }

    @Test
    public void incomingCallRingsUntilTheCallerHangsUp() {
        // The callin event for c1 is delivered before the screen for c1 is opened.
        receive("c1", "callin", 0, String.format(PARTIES, "ulink", "ulink"));
        Activity screen = app.open(UlinkCallActivity.class, callIntent(UlinkCallActivity.class, "call_incomming", "Bob", "c1"));
        assertEquals("Bob", text(screen, R.id.tv_audio_call_user));
        assertEquals("邀请您进行语音通话", text(screen, R.id.tv_audio_calling));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_audio_calling).getVisibility());

        // A bye with code 200 from the other side must finish the ringing screen and leave a
        // toast.
        receive("c1", "bye", 200, null);
        assertTrue(screen.isFinishing());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeredSipCallShowsTheCallControlsAndHangsUp() {
        OneCall call = new OneCall();
        // The Gson used registers CallObject's own deserializer, which handles the caller and
        // called entries (kind plus info) in the PARTIES JSON.
        call.setCall(new GsonBuilder().registerTypeAdapter(CallObject.class, new CallObject.CallObjectDeserializer()).create()
                .fromJson("{" + String.format(PARTIES, "ulink", "sip") + "}", CallData.class));
        CallManager.getInstance().makeCall(call, new app.callback.ResultCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onError(cm.model.UlinkError error) { }
        });
        // makeCall leaves the new call's id in the static currentCallId, which is read at once so
        // that the events and the screen below all use the same id.
        String callId = CallManager.currentCallId;
        // "calling" 200 puts the outgoing screen in its waiting state, while "call_resp" 200
        // further down is the answer that shows the controls.
        receive(callId, "calling", 200, String.format(PARTIES, "ulink", "sip"));
        SipCallActivity screen = app.open(SipCallActivity.class, callIntent(SipCallActivity.class, "call_outgoing", "Alice", callId));
        assertEquals("等待对方接听", text(screen, R.id.tv_audio_calling));

        receive(callId, "call_resp", 200, String.format(PARTIES, "ulink", "sip"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_audio_call_control).getVisibility());
        assertEquals("Alice", text(screen, R.id.tv_username));

        screen.findViewById(R.id.iv_hangup2).performClick();
        // Finishing is polled rather than asserted straight after the click.
        await(screen::isFinishing);
    }

    @Test
    public void sipConferenceShowsTheMeetingAndClosesWhenTheJoinFails() {
        // The conference screen reads the terminal name and the eMCU auth and url from MmkvStore;
        // the url is the same dead endpoint, so every join fails.
        MmkvStore.putString("sp_ecm_terminal_name", "phone1");
        MmkvStore.putString("sp_emcu_auth", "Basic x");
        MmkvStore.putString("sp_emcu_url", "http://127.0.0.1:9");
        ConfInfo info = new ConfInfo();
        info.setConfNum("88001");
        // The outgoing join looks its room up first; the incoming one asks for its token at once.
        for (String direction : new String[]{"call_outgoing", "call_incomming"}) {
            // Clearing toasts on each pass keeps the second direction from passing on the toast
            // the first one left.
            ShadowToast.reset();
            Intent intent = callIntent(SipConferenceActivity.class, direction, "Room", "c3")
                    .putExtra("sip_conf_info", info).putExtra("sp_video_default", false).putExtra("remote_uri", "88001");
            Activity screen = app.open(SipConferenceActivity.class, intent);
            assertEquals("88001", text(screen, R.id.tv_meeting_id));
            assertEquals(screen.getString(R.string.no_password), text(screen, R.id.tv_meeting_password));

            // the failed join finishes the screen on its own thread and posts its toast to the main thread
            await(() -> screen.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("入会失败"));
        }
    }

    /**
     * These fields are set by the helpers below and shared within one test: server by
     * aliceOnTheJoinScreen, phone by bobsPhone.
     */
    private StubServer server;
    private ConferenceRegister phone;

    /**
     * Alice's app from its start on the stub server: signed in, on the join screen, with what
     * MeetingService keeps of the ECM register's eMCU info and the CM registration it starts.
     */
    private ManualJoinActivity aliceOnTheJoinScreen() throws Exception {
        server = app.server;
        ContactsJobsTest.signIn(app);
        MmkvStore.putString("sp_emcu_url", server.url());
        MmkvStore.putString("sp_emcu_auth", Base64.getEncoder().encodeToString("emcu:emcu-secret".getBytes(StandardCharsets.UTF_8)));
        // The service gets the eMCU url and a Basic header built from the stored auth, together
        // with Alice's CM identity (1001) and room "cm".
        app.runService(CMServer.class, new Intent(RuntimeEnvironment.getApplication(), CMServer.class)
                .putExtra("emcu_url", server.url()).putExtra("emcu_auth", "Basic " + MmkvStore.getString("sp_emcu_auth", ""))
                .putExtra("cm_user_uri", "1001").putExtra("cm_user_name", "Alice").putExtra("cm_room_name", "cm"));
        app.atEnd(CallManager.getInstance()::disconnect); // the registration ends, as at logout
        // Registration completes asynchronously, so the join screen opens only once the client
        // reports CONNECTED.
        await(() -> CallManager.getInstance().getClient().getStatus() == RegisterStatus.CONNECTED);
        return app.open(ManualJoinActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManualJoinActivity.class)
                .putExtra("register_user", true));
    }

    /**
     * Bob's phone, the app's own CM client, registered in a room after the app (which logs each
     * participant that comes in or goes out, C1); it lists the calls it hears (the
     * listener's name and the code) and who comes in and goes out of its room (onParticipantJoined
     * and onParticipantLeft).
     */
    private ConferenceRegister bobsPhone(String room, List<String> heard) {
        // The CallListener proxy logs the method name plus the code of the last argument, cast to
        // OneCall. An incoming call without a code therefore shows up as "onIncomingCall null".
        phone = new ConferenceRegister(server.url(), "Basic " + MmkvStore.getString("sp_emcu_auth", ""), "Bob", "1002", "u1002", room,
                (CallListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CallListener.class}, (p, m, a) -> {
                    heard.add(m.getName() + " " + ((OneCall) a[a.length - 1]).getCode());
                    return null;
                }),
                (ConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ConferenceListener.class}, (p, m, a) -> {
                    // Only calls whose first argument is a Participant are logged;
                    // onParticipantJoined gives "in", and any other such method gives "out".
                    if (a != null && a[0] instanceof Participant) heard.add((m.getName().equals("onParticipantJoined") ? "in " : "out ") + ((Participant) a[0]).userId);
                    return null;
                }));
        // Logout is registered before register, so teardown runs even if the phone never connects
        // and the await below times out.
        app.atEnd(phone::logout);
        phone.register(null);
        await(() -> phone.getStatus() == RegisterStatus.CONNECTED);
        return phone;
    }

    private static void send(ConferenceRegister from, String callId, String action, Integer code, CallData data) {
        // Each event is a call-event with an empty message, sent to "system" as the app's
        // CallManager sends its own.
        from.sendMessage(JsonUtils.toJson(new CallEvent<>("call-event", new OneCall(callId, action, code, "", data))), "system", null);
    }

    /** A tap, then what it posted (ButterKnife takes the next tap once its re-enable has run). */
    private static void tap(View view) {
        view.performClick();
        AppRule.idle();
    }

    /** The next screen of that kind the app starts (others are passed over), shown. */
    private <T extends Activity> T next(Class<T> type) {
        // AppRule.nextOf picks the intent, and app.open starts and shows the screen.
        return app.open(type, AppRule.nextOf(type));
    }

    /** C2: a call right after the first ended opens its own screen, and is answered there. */
    @Test
    public void secondIncomingCallOpensItsOwnScreen() throws Exception {
        aliceOnTheJoinScreen();
        List<String> bob = new CopyOnWriteArrayList<>();
        bobsPhone("cm", bob);
        // A "call" with a null code from the phone to 1001 is what makes Alice's app start
        // UlinkCallActivity.
        send(phone, "k1", "call", null, new CallData("1001", false, new CallMedia(true, false), null));
        UlinkCallActivity first = next(UlinkCallActivity.class);
        assertEquals("Bob", text(first, R.id.tv_audio_call_user));
        send(phone, "k1", "bye", 200, null);
        await(first::isFinishing);

        send(phone, "k2", "call", null, new CallData("1001", false, new CallMedia(true, false), null));
        UlinkCallActivity second = next(UlinkCallActivity.class);
        // The k2 call id on the new screen shows it is a fresh screen and not the finished first
        // one.
        assertEquals("k2", second.getIntent().getStringExtra("call_id"));
        tap(second.findViewById(R.id.btn_audio_accept));
        // Bob hears the answer before Alice's app has its acknowledgement (on the signalling thread, posted to the screen).
        await(() -> bob.contains("onCallAnswered 200") && second.findViewById(R.id.include_audio_call_control).getVisibility() == View.VISIBLE);
        send(phone, "k2", "bye", 200, null);
        await(second::isFinishing);
    }

    /** C3: a bridged call (the server's p2pType) is a SIP call; the keypad's digits reach the other party, the output switches to the speaker. */
    @Test
    public void sipCallSendsDtmfDigitsAndSwitchesTheAudioOutput() throws Exception {
        ManualJoinActivity join = aliceOnTheJoinScreen();
        // The value is stored before the join is tapped, so the call to 1002 goes out as a SIP
        // call and opens SipCallActivity.
        MmkvStore.putString("p2p_type", "Bridge"); // the server's p2pType, as the home screen stores it
        List<String> bob = new CopyOnWriteArrayList<>();
        bobsPhone("cm", bob);
        ((EditText) join.findViewById(R.id.et_meeting_url)).setText("1002");
        tap(join.findViewById(R.id.btn_join));
        SipCallActivity call = next(SipCallActivity.class);
        String callId = call.getIntent().getStringExtra("call_id");
        await(() -> bob.contains("onIncomingCall null"));
        // Bob answers as the app's CallManager.acceptCall does: the call he holds, as call_resp 200.
        OneCall answer = phone.getLastCall(callId);
        answer.setAction("call_resp");
        answer.setCode(200);
        phone.sendMessage(JsonUtils.toJson(new CallEvent<>("call-event", answer)), "system", null);
        await(() -> call.findViewById(R.id.include_audio_call_control).getVisibility() == View.VISIBLE);

        tap(call.findViewById(R.id.iv_more2));
        tap(call.findViewById(R.id.iv_numpad2));
        // The keys are pressed on the keypad dialog in the order 1, 2, #.
        for (int key : new int[]{R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_sharp}) tap(ShadowDialog.getLatestDialog().findViewById(key));
        List<String> digits = new ArrayList<>();
        await(() -> {
            // The list is rebuilt from the phone's call history on each poll, so a retry never
            // counts a digit twice, and history order gives digit order.
            digits.clear();
            for (OneCall e : phone.getOrCreateCall(callId).getCalls()) if ("dtmf".equals(e.getAction())) digits.add((String) e.getMessage());
            return digits.size() == 3;
        });
        assertEquals(List.of("1", "2", "#"), digits);

        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The speaker starts off, so the single tap below is what turns it on.
        assertFalse(audio.isSpeakerphoneOn());
        tap(call.findViewById(R.id.iv_audio_switch));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("扬声器", text(call, R.id.tv_speaker_tilte2));
        send(phone, callId, "bye", 200, null);
        await(call::isFinishing);
    }

    /** C4: a conference's number, called from its details, opens the SIP conference; stats show, and leaving ends the call. */
    @Test
    public void conferenceNumberOpensTheSipConferenceUntilLeft() throws Exception {
        ManualJoinActivity join = aliceOnTheJoinScreen();
        List<String> room = new CopyOnWriteArrayList<>();
        // Bob registers in room 800005, the conference's number, so his listener sees Alice come
        // into the same room.
        bobsPhone("800005", room);
        ((EditText) join.findViewById(R.id.et_meeting_url)).setText("800005");
        tap(join.findViewById(R.id.btn_join));
        ConfInfoActivity details = next(ConfInfoActivity.class);
        // The details screen shows its join button only once it has loaded the conference.
        await(() -> details.findViewById(R.id.btn_join_meeting).getVisibility() == View.VISIBLE);
        tap(details.findViewById(R.id.btn_join_meeting));
        SipConferenceActivity meeting = next(SipConferenceActivity.class);
        String callId = meeting.getIntent().getStringExtra("call_id");
        // joined: the controls open, and Bob's phone in the conference room sees Alice come in
        await(() -> meeting.findViewById(R.id.ll_more).isClickable()
                && room.stream().anyMatch(e -> e.startsWith("in ") && e.contains("Alice;ulinkType=ANDROID")));
        assertEquals("800005", text(meeting, R.id.tv_meeting_id));

        tap(meeting.findViewById(R.id.ll_more));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_statistics));
        // A StatsFragment showing an outbound resolution of 640x360 means stats are flowing for
        // the joined call.
        await(() -> meeting.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StatsFragment
                && "640x360".equals(((TextView) f.requireView().findViewById(R.id.tv_stats_outbound_res)).getText().toString())));

        // leaving: the screen closes, Alice goes out of the room, and her call ends with the CM's bye
        tap(meeting.findViewById(R.id.tv_leave));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes));
        // The call is looked up by the id the screen was started with; its last action must be bye
        // once the CM has ended it.
        await(() -> meeting.isFinishing() && "bye".equals(CallManager.getInstance().findCall(callId).getAction())
                && room.stream().anyMatch(e -> e.startsWith("out ") && e.contains("Alice;ulinkType=ANDROID")));
        // No loading dialog may be left showing once the meeting screen has closed.
        assertFalse(LoadingProgressDialog.isDialogShowing());
    }
}
