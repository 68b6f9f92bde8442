/*
 * GetUploadToken and GetDownloadUrl never reach a server. Each calls the listener's onError with
 * NOT_CONNECTED at once, on the caller's thread, and never onSuccess. Every other argument is
 * ignored. TranslationInfo fields are never set, so its getters give 0 or null.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Stand-in for the IM library's native peer object (JNI into the vendor's native library, which
 * cannot load here). Upload tokens and download URLs come from the native engine: here every
 * request is answered with an error, as an engine that is not connected would.
 */
public class NativeObject {
    /** Error code of a request that the engine cannot serve (not connected). */
    public static final int NOT_CONNECTED = 30001;

    public interface TokenListener {
        void onSuccess(String url);

        void onError(int code);
    }

    public interface FileTokenListener {
        void onSuccess(String token, String key, String server);

        void onError(int code);
    }

    public interface PublishAckListener {
    }

    public interface ReceiveUltraGroupSessionListener {
    }

    public interface RTConversationListener {
        void onConversationEditingEnd(long time);

        void onConversationEditingStart(long time);

        void onItemChanged(long time, int changeType);

        void onSelectionChanged(long time, int e);
    }

    public interface ReceiveUltraGroupReadTimeListener {
        void onUltraGroupReadTimeReceive(String targetId, String time);
    }

    public interface UltraGroupTypingStatusListener {
    }

    public interface UltraGroupChannelChangeListener {
    }

    public interface UltraGroupMessageChangeListener {
        void onChange(List<Message> messages);

        void onClear(String conversationKey, long timestamp);
    }

    public interface RTCRoomEventListener {
        void onErrorOccurred(int code);

        void onRoomStatusChanged(int status);

        void onTokenIncorrect();

        void onUserLeft(String userId, int reason);
    }

    public interface RTCHeartbeatListener {
    }

    public interface ConversationStatusListener {
    }

    public interface MentionedDigestCallback {
        void onResult(String userIds);

        void onFailure(int errorCode);
    }

    public static class TranslationInfo {
        private long status;
        private String translatedText;
        private String language;

        public long getStatus() {
            return status;
        }

        public String getTranslatedText() {
            return translatedText;
        }

        public String getLanguage() {
            return language;
        }
    }

    public void GetUploadToken(int type, String name, String method, String query, FileTokenListener listener) {
        listener.onError(NOT_CONNECTED);
    }

    public void GetDownloadUrl(int type, String name, String ext, TokenListener listener, int kind) {
        listener.onError(NOT_CONNECTED);
    }
}
