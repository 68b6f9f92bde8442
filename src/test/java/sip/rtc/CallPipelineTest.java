/*
 * Feeds call-event JSON into ConferenceRegister.onMessageReceived as if sent by "system", and
 * records each CallListener callback as a short string with the call's code, id or failure text.
 * The register keeps the last call per call id, which tests read back with getLastCall. It also
 * runs a ringing timeout on the main looper, which only advances when a test calls idleFor. setUp
 * installs the content provider before building the register.
 */
package sip.rtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mideto.base.BaseContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.callback.CallListener;
import cm.model.call.OneCall;

/** Call events from the CM room, as the register parses them, reach the listener by action and code. */
@RunWith(RobolectricTestRunner.class)
public class CallPipelineTest {
    private final List<String> heard = new ArrayList<>();
    private ConferenceRegister register;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        // A fresh register and listener per test, so heard starts empty each time.
        register = new ConferenceRegister("https://127.0.0.1", "Basic x", "alice", "1001", "u1001", "cm",
                new CallListener() {
                    public void onCallEnded(OneCall call) { heard.add("ended " + call.getCode()); }
                    public void onCallRefused(OneCall call) { heard.add("refused " + call.getCode()); }
                    public void onCallAnswered(OneCall call) { heard.add("answered " + call.getCode()); }
                    public void onCallFailed(int code, String message, OneCall call) { heard.add("failed " + code + " " + message); }
                    public void onCallPlaced(OneCall call) { heard.add("placed " + call.getCode()); }
                    public void onIncomingCall(OneCall call) { heard.add("incoming " + call.getCallid()); }
                    public void onCallRinging(OneCall call) { heard.add("ringing " + call.getCode()); }
                }, null);
    }

    private void receive(String callId, String action, int code, String extra) {
        // The extra text goes inside data right after the code, so it must begin with a comma. For
        // example, ("c3", "bye", 200, ",\"message\":\"ok\"") gives data holding callid c3, action
        // bye, code 200 and message ok.
        register.onMessageReceived("{\"event\":\"call-event\",\"data\":{\"callid\":\"" + callId + "\",\"action\":\""
                + action + "\",\"code\":" + code + extra + "}}", "system", "me");
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void answerCodesReachTheirCallbacks() {
        receive("c1", "call_resp", 180, "");
        receive("c1", "call_resp", 301, "");
        receive("c1", "call_resp", 200, "");
        receive("c1", "call_resp", 404, "");
        receive("c1", "call_resp", 480, "");
        receive("c1", "call_resp", 183, "");
        // Each response code reaches its own callback, and 404 and 480 fail with fixed texts. 183
        // calls nothing, yet the stored call still takes its code.
        assertEquals(List.of("ringing 180", "refused 301", "answered 200", "failed 404 会议号码不存在",
                "failed 480 会议号码不可达"), heard);
        assertEquals(183, (int) register.getLastCall("c1").getCode());
    }

    @Test
    public void byeFailsWithTheSideTextOrEndsTheCall() {
        String info = ",\"message\":{\"info\":{\"caller\":\"对方无应答\",\"called\":\"未接听\"}}";
        // For bye, the failure text comes from message.info: the caller text for 511 and the
        // called text for 522. A 200 bye ends the call, and so does the byte_resp action.
        receive("c1", "bye", 511, info);
        receive("c2", "bye", 522, info);
        receive("c3", "bye", 200, ",\"message\":\"ok\"");
        receive("c4", "byte_resp", 200, "");
        assertEquals(List.of("failed 511 对方无应答", "failed 522 未接听", "ended 200", "ended 200"), heard);
    }

    @Test
    public void callingTellsWhetherTheCalleeIsOnline() {
        // Kind "ulink" places the call and turns its info id into the called id list. Kind
        // "unknow" fails with the offline text despite code 200, as does a non-200 code without a
        // message. A message field supplies its own text instead.
        receive("c1", "calling", 200, ",\"call\":{\"called\":{\"kind\":\"ulink\",\"info\":{\"id\":\"p2\"}}}");
        receive("c2", "calling", 200, ",\"call\":{\"called\":{\"kind\":\"unknow\"}}");
        receive("c3", "calling", 505, "");
        receive("c4", "calling", 486, ",\"message\":\"busy here\"");
        assertEquals(List.of("placed 200", "failed 200 对方不在线", "failed 505 对方不在线", "failed 486 busy here"), heard);
        assertEquals(List.of("p2"), register.getLastCall("c1").getCalledId());
        assertEquals(true, register.getLastCall("c1").isOutgoingCall());
    }

    @Test
    public void incomingCallsReachTheListenerUnlessConference() {
        receive("c1", "callin", 0, "");
        // A callin whose ctype is "confrence" is not passed to onIncomingCall.
        receive("c2", "callin", 0, ",\"call\":{\"calltype\":{\"ctype\":\"confrence\"}}");
        assertEquals(List.of("incoming c1"), heard);
        assertEquals(false, register.getLastCall("c1").isOutgoingCall());
    }

    @Test
    public void ringingTimesOutAfterAMinuteUnlessAnswered() {
        // The timeout counts from the latest 180. A second 180 after 59 s restarts it, so nothing
        // fires at 118 s in all; one more second makes 60 s since the restart and fails with 513.
        receive("c1", "call_resp", 180, "");
        idle(59);
        receive("c1", "call_resp", 180, "");
        idle(59);
        assertEquals(List.of("ringing 180", "ringing 180"), heard);
        idle(1);
        assertEquals("failed 513 无人接听", heard.get(2));

        receive("c2", "call_resp", 180, "");
        receive("c2", "call_resp", 200, "");
        // The 200 answer cancels the pending timeout, so 61 s later no failure has been recorded.
        idle(61);
        assertEquals(List.of("ringing 180", "answered 200"), heard.subList(3, 5));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same 513 timeout carries a different text; index 6 follows
        // the c3 ringing entry at index 5.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receive("c3", "call_resp", 180, "");
        idle(60);
        assertEquals("failed 513 网络未连接", heard.get(6));
    }
}
