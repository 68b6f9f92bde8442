/*
 * Declares one callback taking a message and a RecallNotificationMessage and returning a boolean.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public interface RecallListener {
    public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
}
