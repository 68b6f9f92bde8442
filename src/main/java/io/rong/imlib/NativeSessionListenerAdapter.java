package io.rong.imlib;

/**
 * Only keeps the session it was built with, in a public final field.
 */
public final class NativeSessionListenerAdapter implements NativeObject.ReceiveUltraGroupSessionListener {
    public final NativeSession session;

    public NativeSessionListenerAdapter(NativeSession session) {
        this.session = session;
    }
}
