/*
 * Message with no body of its own, built from a header already parsed.
 */
package io.rong.push.core;

public class PushSimpleMessage extends PushProtocalStack.Message {

    public PushSimpleMessage(Header header) {
        super(header);
    }
}
