/*
 * Parcelable message model whose Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both. Nullable enum and
 * status fields are written as -1 and restored as null. The content goes through its own
 * Parcelable, and the expansion map goes as a Serializable. obtain builds a message from its
 * address and content, and the remaining fields keep their defaults until the setters run.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One IM message: where it belongs (conversation type, target, channel), its content and state.
 */
public class Message implements Parcelable {
    private int messageId;
    private String uId;
    private String targetId;
    private String channelId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private long sentTime;
    private String pushContent;
    private ReceivedStatus receivedStatus;
    private MessageDirection messageDirection;
    private boolean canIncludeExpansion;
    /**
     * Declared as HashMap rather than Map so that it can be written with writeSerializable and
     * cast back on read.
     */
    private HashMap<String, String> expansion;

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to SENDING. For example, 30 gives SENT, and 35 gives SENDING.
         */
        public static SentStatus setValue(int code) {
            for (SentStatus s : values()) {
                if (s.value == code) return s;
            }
            return SENDING;
        }
    }

    /** Received-state bits (read, listened, downloaded, ...) of one message. */
    public static class ReceivedStatus {
        private final int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    /** A set of status bits given by their int value. */
    public static class StatusFlags {
        private final int value;

        public StatusFlags(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Message() {
    }

    /**
     * messageId, uId, sentTime, direction, received status and expansion stay at their defaults
     * (0, null or false).
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, String channelId, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.channelId = channelId;
        m.content = content;
        return m;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getUId() {
        return uId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public boolean isCanIncludeExpansion() {
        return canIncludeExpansion;
    }

    public Map<String, String> getExpansion() {
        return expansion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(uId);
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeInt(conversationType == null ? -1 : conversationType.getValue());
        // writeParcelable records the content's class name, so the reader can rebuild the right
        // MessageContent subclass.
        dest.writeParcelable(content, flags);
        dest.writeLong(sentTime);
        dest.writeString(pushContent);
        // -1 stands for null. A ReceivedStatus whose own flag is negative also comes back as null.
        dest.writeInt(receivedStatus == null ? -1 : receivedStatus.getFlag());
        // The direction is sent as its ordinal (SEND is 0, RECEIVE is 1), so reordering
        // MessageDirection changes how the stored values read back.
        dest.writeInt(messageDirection == null ? -1 : messageDirection.ordinal());
        dest.writeInt(canIncludeExpansion ? 1 : 0);
        // A null map is written as null and read back as null.
        dest.writeSerializable(expansion);
    }

    @SuppressWarnings("unchecked")
    protected Message(Parcel in) {
        messageId = in.readInt();
        uId = in.readString();
        targetId = in.readString();
        channelId = in.readString();
        int type = in.readInt();
        conversationType = type < 0 ? null : Conversation.ConversationType.setValue(type);
        // The class loader of MessageContent is passed so that the subclass named in the parcel
        // can be found.
        content = in.readParcelable(MessageContent.class.getClassLoader());
        sentTime = in.readLong();
        pushContent = in.readString();
        int received = in.readInt();
        receivedStatus = received < 0 ? null : new ReceivedStatus(received);
        int direction = in.readInt();
        // 0 or 1 indexes values() directly, and -1 restores null.
        messageDirection = direction < 0 ? null : MessageDirection.values()[direction];
        canIncludeExpansion = in.readInt() != 0;
        // The cast is unchecked, hence the annotation on the constructor. The parcel must hold the
        // HashMap written by writeToParcel.
        expansion = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
