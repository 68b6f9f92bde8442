/*
 * Declares three callbacks that each receive a list of Message objects: added, updated and
 * removed.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;

public interface MessageBatchListener {
	void onMessagesAdded(List<Message> messages);

	void onMessagesUpdated(List<Message> messages);

	void onMessagesRemoved(List<Message> messages);

}
