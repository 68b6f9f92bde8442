/*
 * Same typing callback without the sender user id: conversation type, target id and the typing
 * items.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.typingmessage.TypingMessageItem;

import java.util.Collection;

public interface TypingStatusListenerLite {
	void onTypingStatus(Conversation.ConversationType conversationType, String targetId, Collection<TypingMessageItem> messageItemList);
}
