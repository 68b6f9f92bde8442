/*
 * Robolectric test that drives a ConferenceView directly with participant and message callbacks,
 * without a server. Before each test two participants join. A dynamic proxy records every
 * ParticipantListener call as its method name followed by its arguments, with participants shown
 * by user name. push wraps a ConfInfo object in the change event, so each test can compare the
 * recorded calls with what that push should report.
 */
package app.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mideto.base.BaseContentProvider;

import conference.listener.ParticipantListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.model.ParticipantInfo;
import owt.conference.Participant;

/** How the SFU client applies the room's ConfInfo pushes and the host-only control messages. */
@RunWith(RobolectricTestRunner.class)
public class ConfInfoChangeTest {
    private final List<String> calls = new ArrayList<>();
    private ConferenceView conference;

    @Before
    public void joinTwo() {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        conference = new ConferenceView(RuntimeEnvironment.getApplication(), Collections.emptyList());
        conference.setObserver((ParticipantListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ParticipantListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        // Arguments are joined with spaces, so a host change to the first
                        // participant records as "onHostChanged Alice".
                        call.append(' ').append(arg instanceof ParticipantInfo ? ((ParticipantInfo) arg).getUserName() : arg);
                    }
                    calls.add(call.toString());
                    return null;
                }));
        conference.onParticipantJoined(new Participant("p1", "presenter", "{\"uuid\":\"alice@t\",\"name\":\"Alice\"}"));
        conference.onParticipantJoined(new Participant("p2", "presenter", "{\"uuid\":\"bob@t\",\"name\":\"Bob\"}"));
        // Cleared so the callbacks from joining do not count in the tests.
        calls.clear();
    }

    private void push(String confInfo) {
        conference.onMessageReceived("{\"event\":\"UlinkConfInfo_Change\",\"data\":" + confInfo + "}", "server", "all");
    }

    @Test
    public void confInfoPushesReportOnlyWhatChanged() {
        push("{\"id\":\"c1\",\"hostMail\":\"alice@t\",\"speaker\":\"p2\",\"recording\":false,\"confTalkEnable\":false}");
        // host and speaker are applied to the participants at once; the rest only against a known ConfInfo
        assertEquals(List.of("onHostChanged Alice", "onSpeakerChanged Bob"), calls);
        assertTrue(conference.getParticipants().get(0).getHost());
        assertTrue(conference.getParticipants().get(1).getSpeaker());

        calls.clear();
        // Second push with the same host and speaker: only the fields that differ from the
        // now-known ConfInfo are reported, in the order chat, recording, share stream.
        push("{\"id\":\"c1\",\"hostMail\":\"alice@t\",\"speaker\":\"p2\",\"recording\":true,\"confTalkEnable\":true,"
                + "\"shareStream\":\"s9\",\"shareStreamMsg\":\"paused\"}");
        assertEquals(List.of("onChatEnabledChanged true", "onRecordingChanged true", "onShareStreamStateChanged s9 paused"), calls);
        assertTrue(conference.getConfInfo().isRecording());

        calls.clear();
        // A new host email moves the host flag to the second participant; the empty speaker clears
        // the speaker flag, though, as the assertion shows, no speaker change is reported.
        push("{\"id\":\"c1\",\"hostMail\":\"bob@t\",\"speaker\":\"\",\"recording\":true,\"confTalkEnable\":true,"
                + "\"shareStream\":\"s9\",\"shareStreamMsg\":\"paused\"}");
        assertEquals(List.of("onHostChanged Bob"), calls);
        assertFalse(conference.getParticipants().get(0).getHost());
        assertFalse(conference.getParticipants().get(1).getSpeaker());
    }

    @Test
    public void allMuteReachesEveryoneButTheHost() {
        // The first participant becomes self; with no ConfInfo yet nobody is host, so allMute from
        // p2 reaches it as an audio track change.
        conference.getParticipants().get(0).setSelf(true);
        conference.onMessageReceived("{\"event\":\"allMute\",\"data\":\"\"}", "p2", "all");
        assertEquals(List.of("onTrackStateChanged AUDIO true"), calls);

        calls.clear();
        // Self is now named host by email, so the host-only message that follows records no call.
        push("{\"id\":\"c1\",\"hostMail\":\"alice@t\"}");
        calls.clear();
        conference.onMessageReceived("{\"event\":\"allCameraOff\",\"data\":\"\"}", "p2", "all");
        assertEquals(List.of(), calls);
    }
}
