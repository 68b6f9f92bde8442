/*
 * Parcelable key for a conversation: type, target id and channel id. Unlike Conversation, the type
 * stays a plain int. The class has no accessors, so only writeToParcel and CREATOR touch the
 * fields.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one conversation by type, target and channel.
 */
public class ConversationIdentifier implements Parcelable {
    private int type;
    private String targetId;
    private String channelId;

    public ConversationIdentifier() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw int is written with no mapping to ConversationType, so any value, even an
        // undefined or negative one, passes through unchanged.
        dest.writeInt(type);
        dest.writeString(targetId);
        dest.writeString(channelId);
    }

    public static final Creator<ConversationIdentifier> CREATOR = new Creator<ConversationIdentifier>() {
        @Override
        public ConversationIdentifier createFromParcel(Parcel in) {
            ConversationIdentifier v = new ConversationIdentifier();
            v.type = in.readInt();
            v.targetId = in.readString();
            v.channelId = in.readString();
            return v;
        }

        @Override
        public ConversationIdentifier[] newArray(int size) {
            return new ConversationIdentifier[size];
        }
    };
}
