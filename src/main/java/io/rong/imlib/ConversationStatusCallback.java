/*
 * Declares one callback that receives an array of ConversationStatus values.
 */
package io.rong.imlib;

import io.rong.imlib.model.ConversationStatus;

public interface ConversationStatusCallback {
    void onStatus(ConversationStatus[] s);
}
