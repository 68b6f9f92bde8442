/*
 * Carries the target, channel and user of a removal across a Parcel. writeToParcel writes the
 * three strings in a fixed order, and CREATOR reads them back in that same order into a fresh
 * instance made with the no-argument constructor.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user removed from an ultra-group channel.
 */
public class UltraGroupChannelUserKickedInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private String userId;

    public UltraGroupChannelUserKickedInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order targetId, channelId, userId must match the reads in createFromParcel
        // exactly. A Parcel holds no field names, so reordering one side silently swaps the
        // values.
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeString(userId);
    }

    public static final Creator<UltraGroupChannelUserKickedInfo> CREATOR = new Creator<UltraGroupChannelUserKickedInfo>() {
        @Override
        public UltraGroupChannelUserKickedInfo createFromParcel(Parcel in) {
            UltraGroupChannelUserKickedInfo v = new UltraGroupChannelUserKickedInfo();
            v.targetId = in.readString();
            v.channelId = in.readString();
            v.userId = in.readString();
            return v;
        }

        @Override
        public UltraGroupChannelUserKickedInfo[] newArray(int size) {
            return new UltraGroupChannelUserKickedInfo[size];
        }
    };
}
