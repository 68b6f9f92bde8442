/*
 * Declares a callback reporting typing items for a conversation, identified by type and target id,
 * together with the sender's user id.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.typingmessage.TypingMessageItem;

import java.util.Collection;

public interface TypingStatusListener {
	void onTypingStatus(Conversation.ConversationType conversationType, String targetId, String senderUserId, Collection<TypingMessageItem> messageItemList);
}
