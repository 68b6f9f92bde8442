/*
 * Implements NativeObject.PublishAckListener and keeps the given PublishAckCallback in a public
 * final field.
 */
package io.rong.imlib;

public final class PublishAckForwarder implements NativeObject.PublishAckListener {
    public final NativeClient.PublishAckCallback handler;

    public PublishAckForwarder(NativeClient.PublishAckCallback handler) {
        this.handler = handler;
    }
}
