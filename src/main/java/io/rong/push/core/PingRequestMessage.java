/*
 * Ping request message, built either with type PINGREQ or from a header already parsed.
 */
package io.rong.push.core;

public class PingRequestMessage extends PushProtocalStack.Message {

    public PingRequestMessage() {
        super(Type.PINGREQ);
    }

    public PingRequestMessage(Header header) {
        super(header);
    }
}
