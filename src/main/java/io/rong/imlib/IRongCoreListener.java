/*
 * Holds listener types of the core; ConnectionStatus pairs each connection state with its integer
 * code.
 */
package io.rong.imlib;

/**
 * Listener types of the IM core.
 */
public class IRongCoreListener {

    public interface ConnectionStatusListener {

        /** State of the connection to the IM server. */
        enum ConnectionStatus {
            /**
             * Codes are not contiguous (no 5, nor 7 to 11), and this enum offers no lookup from
             * int.
             */
            NETWORK_UNAVAILABLE(-1), CONNECTED(0), CONNECTING(1), UNCONNECTED(2), KICKED_OFFLINE_BY_OTHER_CLIENT(3),
            TOKEN_INCORRECT(4), CONN_USER_BLOCKED(6), SIGN_OUT(12), SUSPEND(13), TIMEOUT(14);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
