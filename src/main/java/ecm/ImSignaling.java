/*
 * Contract for a signalling channel: log in, register a conference listener, send action-tagged
 * byte payloads with ack callbacks, and disconnect.
 */
package ecm;

import conference.listener.ConferenceListener;

import ecm.model.AckMessage;

import owt.base.ActionCallback;

public interface ImSignaling {
    /**
     * 停止向服务器发送请求（信令通道）
     */
    void disconnect();

    void login(String server, ActionCallback<String> callback);

    void setListener(ConferenceListener listener);

    void send(String action, byte[] data, ActionCallback<AckMessage> callback);
}
