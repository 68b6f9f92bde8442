// Stand-in for the OWT client SDK (owt.p2p.Publication): a local stream published to one remote peer.
package owt.p2p;

public final class Publication {
    private final String id;
    final String peerId;
    private final P2PClient client;
    private boolean ended;

    Publication(String id, String peerId, P2PClient client) {
        this.id = id;
        this.peerId = peerId;
        this.client = client;
    }

    public String id() {
        return id;
    }

    /** Ends the stream on the remote peer's side too. */
    public void stop() {
        if (!ended) {
            ended = true;
            client.unpublish(this);
        }
    }
}
