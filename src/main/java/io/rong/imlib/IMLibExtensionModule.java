/*
 * Contract for a module plugged into the IM library: it hears connection status changes, the login
 * token and app key, each received message with the count left and offline flag, and, once bound,
 * the context, IHandler and MessageInterceptor.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Message;

/**
 * A module plugged into the IM library: told of connection, login, received messages and the
 * bound handler.
 */
public interface IMLibExtensionModule {
    void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status);

    void onLogin(String token, String appKey);

    boolean onReceiveMessage(Message message, int left, boolean offline, int type);

    void onServiceConnected(Context context, IHandler handler, MessageInterceptor interceptor);
}
