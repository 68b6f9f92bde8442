/*
 * Checks a message's expansion map before sending and returns the core error code for the first
 * rule it breaks, or null when the message passes. filterSendMessage checks the conversation type,
 * then entry size and count, then the key characters, in that order. A message that does not allow
 * expansion passes only if its map is null or empty. The helpers treat a null map as passing;
 * hasOversizedEntry and hasIllegalKey also log the entry that fails.
 */
package io.rong.common;

import android.text.TextUtils;

import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Iterator;
import java.util.Map;

public class ExpansionUtils {

    public static IRongCoreEnum.CoreErrorCode filterSendMessage(Message message) {
        Map<String, String> expansion = message.getExpansion();
        // Only messages flagged as able to carry expansion go through the type, size and key
        // checks.
        if (message.isCanIncludeExpansion()) {
            // Private, group and ultra-group are the only conversation types accepted; any other
            // type is rejected before the map is examined.
            if (!Conversation.ConversationType.PRIVATE
                    .equals(message.getConversationType())
                    && !Conversation.ConversationType.GROUP
                    .equals(message.getConversationType())
                    && !Conversation.ConversationType.ULTRA_GROUP
                    .equals(message.getConversationType())) {
                RemoteLog.error("ExpansionUtils",
                        "filterSendMessage : only private or group support expansion!");
                return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
            }
            // Size and count failures share one error code; the entry check runs first, so a
            // 25-entry map with a 40-char key fails in hasOversizedEntry and the count is never
            // tested.
            if (hasOversizedEntry(expansion) || hasTooManyEntries(expansion)) {
                RemoteLog.error("ExpansionUtils",
                        "filterSendMessage : key exceeds 32 bytes or value exceeds 64 bytes !");
                return IRongCoreEnum.CoreErrorCode.RC_MSG_EXPANSION_SIZE_LIMIT_EXCEED;
            }
            if (hasIllegalKey(expansion)) {
                RemoteLog.error("ExpansionUtils",
                        "filterSendMessage : key contains illegal characters!");
                return IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
            }
        } else if (expansion != null && expansion.size() > 0) {
            RemoteLog.error("ExpansionUtils",
                    "filterSendMessage : isCanIncludeExpansion is false, but expansion is not null!");
            return IRongCoreEnum.CoreErrorCode.RC_MESSAGE_CANT_EXPAND;
        }
        // Null signals that no rule was broken.
        return null;
    }

    /**
     * 判断消息中的空间数量是否超过限制
     *
     * @param dictionary 消息中的空间
     */
    private static boolean hasTooManyEntries(Map<String, String> dictionary) {
        if (dictionary == null) {
            return false;
        }
        // Up to 20 entries pass; 21 fail.
        return dictionary.size() > 20;
    }

    /**
     * 判断key或者value长度是否超过长度限制
     */
    public static boolean hasOversizedEntry(Map<String, String> dictionary) {
        if (dictionary == null) {
            return false;
        }
        Iterator<Map.Entry<String, String>> iterator = dictionary.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // 如果键或者数值的长度超过了限制，则识别它为一个超大的空间键或数值
            if ((!TextUtils.isEmpty(key) && key.length() > 32) || (
                    !TextUtils.isEmpty(value) && value.length() > 4096)) {
                RemoteLog.error("ExpansionUtils", "key exceeds 32 bytes or value exceeds 4096 bytes !");
                // Returns on the first bad entry, so which entry is logged depends on the map's
                // iteration order.
                return true;
            }
        }
        return false;
    }

    /**
     * 判断Key的值中是否包含不满足字符范围的字符串
     */
    public static boolean hasIllegalKey(Map<String, String> dictionary) {
        if (dictionary == null) {
            return false;
        }
        Iterator<Map.Entry<String, String>> iterator = dictionary.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            // 判断Key的值中是否包含不满足字符范围的字符串
            if (!key.matches("^[A-Za-z0-9+_=-]+$")) {
                RemoteLog.error("ExpansionUtils", "key contains illegal characters!");
                return true;
            }
        }
        return false;
    }
}
