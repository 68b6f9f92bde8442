/*
 * A media message that adds a byte size to the inherited local path. writeToParcel writes the
 * parent's Uri first and then the size, and CREATOR reads them back in the same order.
 */
package io.rong.message;

import android.os.Parcel;

/**
 * A file sent as a message, with its size in bytes.
 */
public class FileMessage extends MediaMessageContent {
    private long size;

    public FileMessage() {
    }

    public long getSize() {
        return size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(size);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            FileMessage m = new FileMessage();
            // The Uri written by MediaMessageContent.writeToParcel must be read before the size,
            // or the long would come from the wrong bytes.
            m.localPath = in.readParcelable(FileMessage.class.getClassLoader());
            m.size = in.readLong();
            return m;
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
