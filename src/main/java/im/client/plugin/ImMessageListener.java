/*
 * Callback that receives connection status strings and raw message bytes from ImClientManager.
 */
package im.client.plugin;

public interface ImMessageListener {

    void onConnectStatus(String status);

    void onMessageReceived(byte[] message);
}
