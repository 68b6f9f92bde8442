/*
 * Starts a StubServer from stubs/server/seed.json, registers two ConferenceRegister clients with
 * "cm" as the room argument, and checks call signalling through the strings each client's
 * CallListener appends to its own list. Alice's call event reaches bob, bob's ringing response and
 * his later logout come back to her as ringing and ended events, and a call to an unregistered
 * number fails. Each register must reach CONNECTED before anything is sent. Every check waits
 * through await, which also runs the Robolectric main looper so that posted callbacks are
 * delivered.
 */
package sip.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mideto.base.BaseContentProvider;
import com.mideto.base.json.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.callback.CallListener;
import app.callback.ConferenceListener;
import cm.model.call.CallData;
import cm.model.call.CallEvent;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;
import owt.conference.Participant;
import stubserver.StubServer;

/** Two users registered in the CM room of the eMCU stub: a call reaches the callee, each side learns the other's room id. */
@RunWith(RobolectricTestRunner.class)
public class CmCallTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Registers BaseContentProvider with Robolectric before any client is built, so code that
        // reaches it through a ContentResolver finds it.
        Robolectric.setupContentProvider(BaseContentProvider.class);
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls at most 1000 times, idling the main looper and sleeping 10 ms each round, so a
     * condition gets about 10 seconds in sleeps alone; the final assertTrue fails the test if it
     * still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ConferenceRegister register(String name, String uri, List<String> heard) throws InterruptedException {
        // HTTP Basic credentials for the stub server: the Base64 of a user:password pair after the
        // "Basic " prefix.
        String auth = "Basic " + Base64.getEncoder().encodeToString("emcu:emcu-secret".getBytes(StandardCharsets.UTF_8));
        // Each callback appends one short string, and the tests compare these exact strings and
        // their order, so a format change here must be matched in the assertions.
        ConferenceRegister register = new ConferenceRegister(server.url(), auth, name, uri, name, "cm", new CallListener() {
            public void onCallEnded(OneCall call) { heard.add("ended " + call.getCode()); }
            public void onCallRefused(OneCall call) { heard.add("refused " + call.getCode()); }
            public void onCallAnswered(OneCall call) { heard.add("answered " + call.getCode()); }
            public void onCallFailed(int code, String message, OneCall call) { heard.add("failed " + code); }
            public void onCallPlaced(OneCall call) { heard.add("online " + call.getCalledId()); }
            public void onIncomingCall(OneCall call) { heard.add("callin " + call.getCallerId() + " " + call.getCallerUri()); }
            public void onCallRinging(OneCall call) { heard.add("ringing " + call.getCode()); }
        }, new ConferenceListener() {
            public void onRoomConnected() { }
            public void onRoomError(int code, String message) { }
            public void onParticipantLeft(Participant participant) { }
            public void onParticipantJoined(Participant participant) { }
            public void onRoomDisconnected() { }
        });
        register.register(null);
        await(() -> register.getStatus() == cm.model.call.RegisterStatus.CONNECTED); // after the token, before the queue is sent
        return register;
    }

    /**
     * Wraps a OneCall in a "call-event" CallEvent, serialises it to JSON and hands it to
     * sendMessage with "system" and null; code is null when placing a call and a status such as
     * 180 when responding to one.
     */
    private static void send(ConferenceRegister register, String callId, String action, Integer code, CallData data) {
        OneCall call = new OneCall(callId, action, code, "", data);
        register.sendMessage(JsonUtils.toJson(new CallEvent<OneCall>("call-event", call)), "system", null);
    }

    @Test
    public void aCallReachesTheCalleeByNumberAndEndsWhenTheCalleeLeaves() throws Exception {
        List<String> alice = new CopyOnWriteArrayList<>(), bob = new CopyOnWriteArrayList<>();
        ConferenceRegister a = register("alice", "1001", alice);
        ConferenceRegister b = register("bob", "1002", bob);

        // Alice calls bob's number 1002; alice's first entry then carries the called id and bob's
        // the caller id and number, each id shown inside brackets.
        send(a, "k1", "call", null, new CallData("1002", false, new CallMedia(true, true), null));
        await(() -> alice.size() == 1 && bob.size() == 1);
        assertEquals("online [" + b.getSelfId() + "]", alice.get(0));
        assertEquals("callin [" + a.getSelfId() + "] 1001", bob.get(0));

        // the callee rings, then leaves the CM room: the caller's call ends
        send(b, "k1", "call_resp", 180, null);
        await(() -> alice.size() == 2);
        // Bob's 180 reaches alice as "ringing 180", and after this logout she hears "ended 200",
        // so her list holds exactly three entries in that order.
        b.logout();
        await(() -> alice.size() == 3);
        assertEquals(List.of("online [" + b.getSelfId() + "]", "ringing 180", "ended 200"), alice);

        // a number no one has registered is offline
        send(a, "k2", "call", null, new CallData("1003", false, new CallMedia(true, true), null));
        // No one registered 1003, so alice's fourth entry is a failure with code 504 rather than
        // an online event.
        await(() -> alice.size() == 4);
        assertEquals("failed 504", alice.get(3));
    }
}
