/*
 * Checks a message before sending, returning the code of the first failed check or null.
 */
package io.rong.common;

import android.text.TextUtils;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Message;

/**
 * Checks that a message to send names its target and has content.
 */
public class MessageValidator {
    /** The error of an invalid message, null for a valid one. */
    public static IRongCoreEnum.CoreErrorCode validate(Message message) {
        // Checks run in order type, target, content, so a message failing several reports only the
        // first; message itself must not be null.
        if (message.getConversationType() == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_CONVERSATION_TYPE;
        }
        // TextUtils.isEmpty rejects both a null and an empty target id.
        if (TextUtils.isEmpty(message.getTargetId())) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_TARGET_ID;
        }
        if (message.getContent() == null) {
            return IRongCoreEnum.CoreErrorCode.RC_INVALID_PARAMETER_MESSAGE_CONTENT;
        }
        return null;
    }
}
