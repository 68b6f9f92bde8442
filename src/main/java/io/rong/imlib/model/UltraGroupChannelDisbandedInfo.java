/*
 * Parcelable notice of a disbanded channel: target id, channel id and a long time. The fields have
 * no accessors and are filled only by CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ultra-group channel that was disbanded.
 */
public class UltraGroupChannelDisbandedInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private long time;

    public UltraGroupChannelDisbandedInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(channelId);
        // The time is a long, so the reader must use readLong in this third position to keep the
        // parcel aligned.
        dest.writeLong(time);
    }

    public static final Creator<UltraGroupChannelDisbandedInfo> CREATOR = new Creator<UltraGroupChannelDisbandedInfo>() {
        @Override
        public UltraGroupChannelDisbandedInfo createFromParcel(Parcel in) {
            UltraGroupChannelDisbandedInfo v = new UltraGroupChannelDisbandedInfo();
            v.targetId = in.readString();
            v.channelId = in.readString();
            v.time = in.readLong();
            return v;
        }

        @Override
        public UltraGroupChannelDisbandedInfo[] newArray(int size) {
            return new UltraGroupChannelDisbandedInfo[size];
        }
    };
}
