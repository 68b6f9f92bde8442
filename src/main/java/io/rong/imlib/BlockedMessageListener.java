/*
 * Callback interface that receives the details of a message once it has been blocked.
 */
package io.rong.imlib;

import io.rong.imlib.model.BlockedMessageInfo;

public interface BlockedMessageListener {
    /**
     * 屏蔽消息监听实现。
     *
     * @param blockedMessageInfo 被屏蔽消息的信息。
     */
    public void onMessageBlocked(BlockedMessageInfo blockedMessageInfo);
}
