// Stand-in for the OWT client SDK (owt.conference.ConferenceInfo): the room as joined.
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConferenceInfo {
    final String id;
    final Participant self;
    final List<Participant> participants = new CopyOnWriteArrayList<>();
    final List<RemoteStream> remoteStreams = new CopyOnWriteArrayList<>();

    ConferenceInfo(String id, Participant self) {
        this.id = id;
        this.self = self;
    }

    public String id() {
        return id;
    }

    public Participant self() {
        return self;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<RemoteStream> getRemoteStreams() {
        return remoteStreams;
    }
}
