// Stand-in for the OWT client SDK (owt.base.RemoteStream): a stream another participant publishes.
package owt.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RemoteStream extends Stream {
    protected final String origin;
    protected final transient List<StreamObserver> observers = new CopyOnWriteArrayList<>();

    protected RemoteStream(String id, String origin) {
        this.id = id;
        this.origin = origin;
    }

    /** Id of the participant that published it. */
    public String origin() {
        return origin;
    }

    public void addObserver(StreamObserver observer) {
        CheckCondition.RCHECK(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(StreamObserver observer) {
        observers.remove(observer);
    }

    public interface StreamObserver {
        void onEnded();

        void onUpdated();
    }
}
