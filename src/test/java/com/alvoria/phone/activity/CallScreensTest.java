package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.utils.MmkvStore;
import com.mideto.base.BaseContentProvider;
import com.mideto.ulink.poc.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import call.manager.CallManager;
import call.manager.IceConfig;
import cm.model.call.CallData;
import cm.model.call.CallObject;
import cm.model.call.OneCall;
import com.google.gson.GsonBuilder;
import ecm.model.ConfInfo;

/** The call screens as the CM events and CMServer's intents drive them (JOBS.md C2, C3, C4). */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private static final String PARTIES = "\"caller\":{\"kind\":\"%s\",\"info\":{\"callName\":\"Bob\",\"callURI\":\"1002\"}},"
            + "\"called\":{\"kind\":\"%s\",\"info\":{\"callName\":\"Alice\",\"callURI\":\"1001\"}},\"media\":{\"audio\":true,\"video\":false},\"bridge\":false";

    @Rule
    public final AppRule app = new AppRule();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        MMKV.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // No CM server listens here: registration fails and call events are queued, as offline.
        CallManager.getInstance().init(RuntimeEnvironment.getApplication(), new IceConfig("http://127.0.0.1:9", "Basic x", new ArrayList<>()));
        CallManager.getInstance().connect("alice", "1001", "u1001", "cm", new app.callback.ResultCallback<owt.conference.ConferenceInfo>() {
            public void onSuccess(owt.conference.ConferenceInfo data) { }
            public void onError(cm.model.UlinkError error) { }
        });
    }

    private void receive(String callId, String action, int code, String call) {
        CallManager.getInstance().getClient().onMessageReceived("{\"event\":\"call-event\",\"data\":{\"callid\":\"" + callId
                + "\",\"action\":\"" + action + "\",\"code\":" + code + (call == null ? "" : ",\"call\":{" + call + "}") + "}}", "system", "me");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent callIntent(Class<?> screen, String direction, String name, String callId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("call_direction", direction)
                .putExtra(direction.equals("call_outgoing") ? "called_name" : "caller_name", name)
                .putExtra("call_video_call", false).putExtra("call_id", callId);
    }

    @Test
    public void incomingCallRingsUntilTheCallerHangsUp() {
        receive("c1", "callin", 0, String.format(PARTIES, "ulink", "ulink"));
        Activity screen = app.open(UlinkCallActivity.class, callIntent(UlinkCallActivity.class, "call_incomming", "Bob", "c1"));
        assertEquals("Bob", text(screen, R.id.tv_audio_call_user));
        assertEquals("邀请您进行语音通话", text(screen, R.id.tv_audio_calling));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_audio_calling).getVisibility());

        receive("c1", "bye", 200, null);
        assertTrue(screen.isFinishing());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeredSipCallShowsTheCallControlsAndHangsUp() {
        OneCall call = new OneCall();
        call.setCall(new GsonBuilder().registerTypeAdapter(CallObject.class, new CallObject.CallObjectDeserializer()).create()
                .fromJson("{" + String.format(PARTIES, "ulink", "sip") + "}", CallData.class));
        CallManager.getInstance().makeCall(call, new app.callback.ResultCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onError(cm.model.UlinkError error) { }
        });
        String callId = CallManager.currentCallId;
        receive(callId, "calling", 200, String.format(PARTIES, "ulink", "sip"));
        SipCallActivity screen = app.open(SipCallActivity.class, callIntent(SipCallActivity.class, "call_outgoing", "Alice", callId));
        assertEquals("等待对方接听", text(screen, R.id.tv_audio_calling));

        receive(callId, "call_resp", 200, String.format(PARTIES, "ulink", "sip"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_audio_call_control).getVisibility());
        assertEquals("Alice", text(screen, R.id.tv_username));

        screen.findViewById(R.id.iv_hangup2).performClick();
        await(screen::isFinishing);
    }

    @Test
    public void sipConferenceShowsTheMeetingAndClosesWhenTheJoinFails() {
        MmkvStore.putString("sp_ecm_terminal_name", "phone1");
        MmkvStore.putString("sp_emcu_auth", "Basic x");
        MmkvStore.putString("sp_emcu_url", "http://127.0.0.1:9");
        ConfInfo info = new ConfInfo();
        info.setConfNum("88001");
        Intent intent = callIntent(SipConferenceActivity.class, "call_outgoing", "Room", "c3")
                .putExtra("sip_conf_info", info).putExtra("sp_video_default", false);
        Activity screen = app.open(SipConferenceActivity.class, intent);
        assertEquals("88001", text(screen, R.id.tv_meeting_id));
        assertEquals(screen.getString(R.string.no_password), text(screen, R.id.tv_meeting_password));

        await(screen::isFinishing);
        AppRule.idle(); // the failed join posts its toast, then finishes the screen
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("入会失败"));
    }
}
