/*
 * Entry point of the IM client. init keeps the application context and app key and starts binding
 * the handler; onServiceBound, called once the bind completes, gives the handler to ChannelClient.
 * The status, user-id and send calls all go through connector.getService(), so they need init to
 * have run first. Failures of those calls become UNCONNECTED, null or an IPC_DISCONNECT error.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

/**
 * The IM client: init(context, appKey) starts the in-process handler (ServiceConnectorImpl2) and,
 * once it is bound, hands it to ChannelClient.
 */
public class RongCoreClientImpl extends RongCoreClient {
    /** Heartbeat interval, in seconds, given to the handler. */
    private static final int HEARTBEAT_INTERVAL = 30;
    private static final RongCoreClientImpl INSTANCE = new RongCoreClientImpl();
    private Context context;
    private String appKey;
    private ServiceConnectorImpl2 connector;

    public static RongCoreClientImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        // The application context outlives any Activity passed in, so holding it in this singleton
        // keeps no Activity alive.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        connector = new ServiceConnectorImpl2();
        connector.connect();
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getInitOptions() {
        return "";
    }

    public int getInitExtras() {
        return HEARTBEAT_INTERVAL;
    }

    void onServiceBound() {
        // Needs init to have run, since connector is created there; the same handler serves both
        // ChannelClient calls.
        IHandler handler = connector.getService();
        ChannelClient.getInstance2().setIpcClient(handler);
        ChannelClient.getInstance2().registerUltraGroupListeners(handler);
    }

    @Override
    public IRongCoreListener.ConnectionStatusListener.ConnectionStatus getConnectionStatus() {
        try {
            int status = connector.getService().getConnectionStatus();
            for (IRongCoreListener.ConnectionStatusListener.ConnectionStatus s
                    : IRongCoreListener.ConnectionStatusListener.ConnectionStatus.values()) {
                // Linear match of the handler's int against each enum's getValue; an unmatched
                // value falls through to UNCONNECTED below.
                if (s.getValue() == status) return s;
            }
        } catch (RuntimeException e) {
            // no handler: not connected
        }
        return IRongCoreListener.ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    }

    @Override
    public String getCurrentUserId() {
        try {
            return connector.getService().getCurrentUserId();
        } catch (RemoteException e) {
            // A failed binder call yields null rather than throwing.
            return null;
        }
    }

    @Override
    public void sendMessage(Message message, String content, String data, final MessageCallback callback) {
        try {
            connector.getService().sendMessage(message, content, data, null, new SendMessageCallback.SendMessageCallbackStub() {
                @Override
                public void onAttached(Message m) {
                    callback.onSuccess(m);
                }

                @Override
                public void onProgress(Message m, int code) {
                    callback.onError(m, IRongCoreEnum.CoreErrorCode.valueOf(code));
                }

                @Override
                public void onSent(Message m) {
                    callback.onSent(m);
                }
            });
        } catch (RemoteException e) {
            // A failed binder call is reported on the same callback, with the original message, as
            // IPC_DISCONNECT.
            callback.onError(message, IRongCoreEnum.CoreErrorCode.IPC_DISCONNECT);
        }
    }
}
