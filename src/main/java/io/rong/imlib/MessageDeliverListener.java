package io.rong.imlib;

import io.rong.imlib.model.GroupMessageDeliverInfo;
import io.rong.imlib.model.PrivateMessageDeliverInfo;

import java.util.List;

/**
 * Two delivery callbacks. Private receipts arrive as a bare list, while group receipts come with
 * the conversation's targetId and channelId.
 */
public interface MessageDeliverListener {

    /**
     * 通过此接口获取服务端回执更新信息
     *
     * @param deliveredList 会话消息回执的更新信息
     */
    void onPrivateDelivered(List<PrivateMessageDeliverInfo> deliveredList);

    /**
     * 通过此接口获取服务端回执更新信息
     *
     * @param targetId 会话 targetId
     * @param channelId 会话 channelId
     * @param timestamp 消息服务端时间
     * @param deliverList 会话消息回执的更新信息
     */
    void onGroupDelivered(
            String targetId, String channelId, int timestamp, List<GroupMessageDeliverInfo> deliverList);
}
