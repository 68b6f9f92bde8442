/*
 * Declares three callbacks for one message: success, failure with a CoreErrorCode, and sent.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface MessageCallback {
    void onSuccess(Message message);
    void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode);
    void onSent(Message message);
}
