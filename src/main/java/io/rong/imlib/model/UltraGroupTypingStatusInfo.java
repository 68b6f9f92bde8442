/*
 * Moves a typing status through a Parcel as three strings followed by an int count. writeToParcel
 * writes them, and CREATOR reads them back in the same sequence into an instance built with the
 * no-argument constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who is typing in an ultra-group channel.
 */
public class UltraGroupTypingStatusInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private String userId;
    private int userNumbers;

    public UltraGroupTypingStatusInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeString(userId);
        // userNumbers goes last as an int, and createFromParcel reads it last with readInt. Any
        // new field must be added at the same position on both sides, or later values are read
        // from the wrong bytes.
        dest.writeInt(userNumbers);
    }

    public static final Creator<UltraGroupTypingStatusInfo> CREATOR = new Creator<UltraGroupTypingStatusInfo>() {
        @Override
        public UltraGroupTypingStatusInfo createFromParcel(Parcel in) {
            UltraGroupTypingStatusInfo v = new UltraGroupTypingStatusInfo();
            v.targetId = in.readString();
            v.channelId = in.readString();
            v.userId = in.readString();
            v.userNumbers = in.readInt();
            return v;
        }

        @Override
        public UltraGroupTypingStatusInfo[] newArray(int size) {
            return new UltraGroupTypingStatusInfo[size];
        }
    };
}
