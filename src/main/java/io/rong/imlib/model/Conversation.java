/*
 * Parcelable triple of conversation type, target id and channel id. The type crosses the parcel as
 * its numeric code, not its ordinal, and is rebuilt through ConversationType.setValue. CREATOR
 * must read the three fields in the same order that writeToParcel writes them.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation: its type, target and channel.
 */
public class Conversation implements Parcelable {
    private ConversationType conversationType;
    private String targetId;
    private String channelId;

    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8), PUSH_SERVICE(9), ULTRA_GROUP(10), ENCRYPTED(11), RTC_ROOM(12);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with this code, NONE for an unknown one. */
        public static ConversationType setValue(int code) {
            // Linear scan over all constants. For example, code 3 returns GROUP, while code 99
            // matches nothing and falls back to NONE.
            for (ConversationType t : values()) {
                if (t.value == code) return t;
            }
            return NONE;
        }
    }

    public Conversation() {
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type. Every defined code is 0 or above, so the reader can tell the two
        // cases apart.
        dest.writeInt(conversationType == null ? -1 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeString(channelId);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            Conversation c = new Conversation();
            int type = in.readInt();
            // Any negative code restores null, and a non-negative unknown code becomes NONE
            // instead of failing.
            c.conversationType = type < 0 ? null : ConversationType.setValue(type);
            c.targetId = in.readString();
            c.channelId = in.readString();
            return c;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
