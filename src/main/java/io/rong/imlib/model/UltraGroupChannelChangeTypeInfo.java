/*
 * Parcelable notice of a channel type change: target id, channel id and an int change code. The
 * fields are private and are set only by CREATOR from a parcel.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A change of an ultra-group channel's type.
 */
public class UltraGroupChannelChangeTypeInfo implements Parcelable {
    private String targetId;
    private String channelId;
    private int changeType;

    public UltraGroupChannelChangeTypeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(channelId);
        // changeType is written as a raw int with no mapping, so createFromParcel must read it
        // last, after the two strings.
        dest.writeInt(changeType);
    }

    public static final Creator<UltraGroupChannelChangeTypeInfo> CREATOR = new Creator<UltraGroupChannelChangeTypeInfo>() {
        @Override
        public UltraGroupChannelChangeTypeInfo createFromParcel(Parcel in) {
            UltraGroupChannelChangeTypeInfo v = new UltraGroupChannelChangeTypeInfo();
            v.targetId = in.readString();
            v.channelId = in.readString();
            v.changeType = in.readInt();
            return v;
        }

        @Override
        public UltraGroupChannelChangeTypeInfo[] newArray(int size) {
            return new UltraGroupChannelChangeTypeInfo[size];
        }
    };
}
