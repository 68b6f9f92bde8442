/*
 * End-to-end Robolectric test of two SFU clients against the stub server. Each Side owns a
 * ConferenceView whose proxied observer logs every callback as text and subscribes every stream it
 * is told about except the mix. The steps are chained through await, which runs the main looper
 * with short sleeps until a condition holds, because answers arrive on other threads and are
 * posted back. The crypto config URL is pointed at the stub before any join, and the server is
 * stopped after each test.
 */
package app.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mideto.base.BaseContentProvider;
import com.mideto.base.crypto.CryptoConfig;

import api.model.JoinInfo;
import api.model.ParticipantInfo;
import api.model.PublishSettings;
import api.view.VideoLayout;
import app.callback.ResultCallback;
import cm.model.UlinkError;
import conference.listener.ParticipantListener;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import owt.conference.RemoteMixedStream;
import owt.conference.RemoteStream;
import stubserver.StubServer;

/** Two SFU meeting clients in one eMCU room (stub server): join, publish and subscribe, a message to one, leave. */
@RunWith(RobolectricTestRunner.class)
public class EmcuMeetingTest {

    /** One side as the SFU screen drives it: it subscribes each stream added but the room's mix. */
    static final class Side {
        final ConferenceView conference = new ConferenceView(RuntimeEnvironment.getApplication(), Collections.emptyList());
        /**
         * Copy-on-write lists, because the observer can be called off the test thread while the
         * test reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<RemoteStream> subscribed = new CopyOnWriteArrayList<>();

        Side() {
            conference.initVideoLayout(new VideoLayout(RuntimeEnvironment.getApplication()));
            conference.setObserver((ParticipantListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ParticipantListener.class}, (proxy, method, args) -> {
                        StringBuilder event = new StringBuilder(method.getName());
                        // For methods with no parameters the proxy gets null instead of an empty
                        // array, so null is replaced here.
                        for (Object arg : args == null ? new Object[0] : args) {
                            event.append(' ').append(arg instanceof ParticipantInfo ? ((ParticipantInfo) arg).getUserName() : arg);
                        }
                        events.add(event.toString());
                        // The room's mixed stream is skipped, so only participants' own streams
                        // are subscribed and counted.
                        if (method.getName().equals("onStreamAdded") && !(args[0] instanceof RemoteMixedStream)) {
                            conference.subscribeRemote((RemoteStream) args[0], done(() -> subscribed.add((RemoteStream) args[0])));
                        }
                        return null;
                    }));
        }

        ParticipantInfo participant(String name) {
            for (ParticipantInfo p : conference.getParticipants()) {
                if (name.equals(p.getUserName())) return p;
            }
            return null;
        }
    }

    private StubServer server;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        CryptoConfig.setConfigUrl(server.url() + "/admin/ecm/getISP");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Success runs then; any error becomes a failed assertion carrying the error code and message.
     */
    static <T> ResultCallback<T> done(Runnable then) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                then.run();
            }

            @Override
            public void onError(UlinkError error) {
                throw new AssertionError(error.errorCode + " " + error.errorMessage);
            }
        };
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a looper run plus a 10 ms sleep, about ten seconds, after which
        // the final assertTrue fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Side join(String terminal, String userId, String name) throws InterruptedException {
        Side side = new Side();
        // Only the joined state is awaited here; participants may still be missing, and the test
        // waits for them separately.
        side.conference.join(new JoinInfo(terminal, userId, name, "c1", "", "LAN", server.url(), false, null));
        await(side.conference::isJoined);
        return side;
    }

    @Test
    public void twoJoinOnePublishesAndSendsTheOtherAMessageThenTheOtherLeaves() throws Exception {
        Side alice = join("alice-ANDROID", "u1001", "Alice");
        Side bob = join("bob-ANDROID", "u1002", "Bob");
        // the join callback marks joined before it fills the list (on the signalling thread)
        await(() -> bob.participant("Alice") != null && bob.participant("Bob") != null && bob.participant("Bob").isSelf());
        await(() -> alice.participant("Bob") != null);

        // Alice's camera reaches Bob, who subscribes it as the meeting screen does (the room's mix is skipped)
        boolean[] published = new boolean[1];
        alice.conference.publish(new PublishSettings(640, 360, 15, 800, true, true), done(() -> published[0] = true));
        // Waits for both the publish success and the other side's subscribe, so the one stream
        // checked next is the publisher's camera.
        await(() -> published[0] && bob.subscribed.size() == 1);
        RemoteStream alicesCamera = bob.subscribed.get(0);
        // origin is the publishing participant's id, and the width matches the 640 passed in
        // PublishSettings.
        assertEquals(alice.conference.getSelfInfo().getId(), alicesCamera.origin());
        assertEquals(640, alicesCamera.publicationSettings.videoPublicationSettings.resolutionWidth);

        // a host message to Bob reaches him alone
        alice.conference.sendDataMessage(bob.conference.getSelfInfo().getId(), "{\"event\":\"allMute\",\"data\":\"\"}", null);
        // The allMute data message becomes an audio-mute track change at the receiver only; the
        // sender's log stays free of it.
        await(() -> bob.events.contains("onTrackStateChanged AUDIO true"));
        assertFalse(alice.events.contains("onTrackStateChanged AUDIO true"));

        // Bob publishes, then leaves: his conference is over, Alice sees him go
        published[0] = false;
        bob.conference.publish(new PublishSettings(640, 360, 15, 800, true, true), done(() -> published[0] = true));
        await(() -> published[0]);
        bob.conference.leave();
        // Leaving ends the leaver's conference with code 0 and "bye" while the other side gets
        // onParticipantLeft; one participant remains and its client info is still present.
        await(() -> bob.events.contains("onConferenceError 0 bye") && alice.events.contains("onParticipantLeft Bob"));
        assertEquals(1, alice.conference.getParticipants().size());
        assertNotNull(alice.conference.getClient().info());
    }
}
