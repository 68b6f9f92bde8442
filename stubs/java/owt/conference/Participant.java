// Stand-in for the OWT client SDK (owt.conference.Participant): a participant of the conference.
// userId carries the user JSON the token gave (the app rewrites it); online is the app's own extension.
// Its observers are not part of the participant's data (transient: the app logs participants as JSON).
package owt.conference;

import owt.base.CheckCondition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Participant {
    public final String id;
    public final String role;
    public String userId;
    public boolean online = true;
    final transient List<ParticipantObserver> observers = new CopyOnWriteArrayList<>();

    public Participant(String id, String role, String userId) {
        this.id = id;
        this.role = role;
        this.userId = userId;
    }

    public void addObserver(ParticipantObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ParticipantObserver observer) {
        observers.remove(observer);
    }

    public interface ParticipantObserver {
        void onLeft();
    }
}
