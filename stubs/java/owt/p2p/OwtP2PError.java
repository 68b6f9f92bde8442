// Stand-in for the OWT client SDK (owt.p2p.OwtP2PError): P2P error codes.
package owt.p2p;

public enum OwtP2PError {
    P2P_CLIENT_INVALID_STATE(2403);

    public final int value;

    OwtP2PError(int value) {
        this.value = value;
    }
}
