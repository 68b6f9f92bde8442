/*
 * Parcelable pair of a target id and an int status. Without accessors in this class, the fields
 * move only through writeToParcel and CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification and pin state of one conversation.
 */
public class ConversationStatus implements Parcelable {
    private String targetId;
    private int status;

    public ConversationStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String first, then int: createFromParcel reads in this order, so swapping either side
        // would misread the parcel.
        dest.writeString(targetId);
        dest.writeInt(status);
    }

    public static final Creator<ConversationStatus> CREATOR = new Creator<ConversationStatus>() {
        @Override
        public ConversationStatus createFromParcel(Parcel in) {
            ConversationStatus v = new ConversationStatus();
            v.targetId = in.readString();
            v.status = in.readInt();
            return v;
        }

        @Override
        public ConversationStatus[] newArray(int size) {
            return new ConversationStatus[size];
        }
    };
}
