/*
 * Implements NativeObject.ReceiveUltraGroupSessionListener and keeps the given
 * UltraGroupConversationListener in a public final field.
 */
package io.rong.imlib;

public final class NativeSessionListenerAdapter implements NativeObject.ReceiveUltraGroupSessionListener {
    public final UltraGroupConversationListener session;

    public NativeSessionListenerAdapter(UltraGroupConversationListener session) {
        this.session = session;
    }
}
