/*
 * Keeps a NativeClient.PublishAckCallback in a public final field and implements
 * NativeObject.PublishAckListener.
 */
package io.rong.imlib;

public final class PublishAckHandler implements NativeObject.PublishAckListener {
    public final NativeClient.PublishAckCallback handler;

    public PublishAckHandler(NativeClient.PublishAckCallback handler) {
        this.handler = handler;
    }
}
