/*
 * Parcelable fetch options: a start time, a count and an order code. The fields are private with
 * no accessors, so they are set only by CREATOR when a parcel is read.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How remote history is fetched: from when, how many, which order.
 */
public class RemoteHistoryMsgOption implements Parcelable {
    private long dataTime;
    private int count;
    private int order;

    public RemoteHistoryMsgOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // dataTime is a long and must be read with readLong. Reading it as an int would shift
        // count and order out of place.
        dest.writeLong(dataTime);
        dest.writeInt(count);
        dest.writeInt(order);
    }

    public static final Creator<RemoteHistoryMsgOption> CREATOR = new Creator<RemoteHistoryMsgOption>() {
        @Override
        public RemoteHistoryMsgOption createFromParcel(Parcel in) {
            RemoteHistoryMsgOption v = new RemoteHistoryMsgOption();
            v.dataTime = in.readLong();
            v.count = in.readInt();
            v.order = in.readInt();
            return v;
        }

        @Override
        public RemoteHistoryMsgOption[] newArray(int size) {
            return new RemoteHistoryMsgOption[size];
        }
    };
}
