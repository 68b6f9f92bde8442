/*
 * A short video message that adds an original flag, a size and a timestamp to the inherited local
 * path. writeToParcel appends them after the parent's Uri, and CREATOR reads them in the same
 * order.
 */
package io.rong.message;

import android.os.Parcel;

/**
 * A short video message: whether it is sent as recorded (original), its size and its timestamp.
 */
public class SightMessage extends MediaMessageContent {
    private boolean original;
    private long size;
    private long timestamp;

    public SightMessage() {
    }

    public boolean isOriginal() {
        return original;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as an int, 1 for true and 0 for false. createFromParcel treats any
        // non-zero value as true.
        dest.writeInt(original ? 1 : 0);
        dest.writeLong(size);
        dest.writeLong(timestamp);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel in) {
            SightMessage m = new SightMessage();
            // The Uri comes first because super.writeToParcel wrote it first; the flag, size and
            // timestamp follow in write order.
            m.localPath = in.readParcelable(SightMessage.class.getClassLoader());
            m.original = in.readInt() != 0;
            m.size = in.readLong();
            m.timestamp = in.readLong();
            return m;
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
