/*
 * Declares two callbacks, one receiving a string map with a message and one a list of channel ids
 * with a message.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;

public interface MessageChangeListener {
    void onMessageUpdated(Map<String, String> operation, Message message);
    void onChannelMessage(List<String> channelIds, Message message);
}
