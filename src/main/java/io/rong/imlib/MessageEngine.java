/*
 * Abstract entry point for message operations: clearing a conversation's messages before a
 * timestamp, sending, looking up by UID and deleting, with results reported through callbacks.
 * getInstance returns whatever ChannelClient.getInstance2 supplies.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** 消息类功能实现实例 */
public abstract class MessageEngine {

    public static MessageEngine getInstance() {
        return ChannelClient.getInstance2();
    }

    /**
     * Each conversation operation here identifies the conversation by type, targetId and channelId
     * together.
     */
    public abstract void clearMessagesBefore(
            Conversation.ConversationType conversationType,
            String targetId,
            String channelId,
            long timestamp,
            BaseCallbackAdapter callback);

    public abstract void sendMessage(
            Conversation.ConversationType conversationType,
            String targetId,
            String channelId,
            String content,
            Message.ReceivedStatus receivedStatus,
            MessageContent msgContent,
            long clientUid,
            ResultCallback<Message> callback);

    public abstract void getMessageByUId(String messageUid, ResultCallback<Message> callback);

    public abstract void deleteMessages(
            Conversation.ConversationType conversationType,
            String targetId,
            String channelId,
            Message[] messages,
            BaseCallbackAdapter callback);
}
