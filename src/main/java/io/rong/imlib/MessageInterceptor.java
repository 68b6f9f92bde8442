/*
 * Hook a module receives in IMLibExtensionModule.onServiceConnected, called for media messages
 * before upload.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * May replace a media message before it is uploaded; null stops the upload.
 */
public interface MessageInterceptor {
    Message onUploadMediaMessage(Message message);
}
