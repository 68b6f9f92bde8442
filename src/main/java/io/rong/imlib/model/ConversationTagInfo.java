/*
 * Parcelable tag assignment holding a tag id and a top flag. Both fields are private and only set
 * by CREATOR when a parcel is read.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag set on one conversation.
 */
public class ConversationTagInfo implements Parcelable {
    private String tagId;
    private boolean top;

    public ConversationTagInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        // The boolean travels as an int: true writes 1 and false writes 0. On read, any nonzero
        // value counts as true.
        dest.writeInt(top ? 1 : 0);
    }

    public static final Creator<ConversationTagInfo> CREATOR = new Creator<ConversationTagInfo>() {
        @Override
        public ConversationTagInfo createFromParcel(Parcel in) {
            ConversationTagInfo v = new ConversationTagInfo();
            v.tagId = in.readString();
            v.top = in.readInt() != 0;
            return v;
        }

        @Override
        public ConversationTagInfo[] newArray(int size) {
            return new ConversationTagInfo[size];
        }
    };
}
