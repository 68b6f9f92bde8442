/*
 * Parcelable tag record with an id, a name, a count and a timestamp. Fields have no accessors here
 * and move only through writeToParcel and CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation tag: id, name, count, time.
 */
public class TagInfo implements Parcelable {
    private String tagId;
    private String tagName;
    private int count;
    private long timestamp;

    public TagInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeInt(count);
        // The long comes last, so createFromParcel reads string, string, int, long in the same
        // sequence.
        dest.writeLong(timestamp);
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            TagInfo v = new TagInfo();
            v.tagId = in.readString();
            v.tagName = in.readString();
            v.count = in.readInt();
            v.timestamp = in.readLong();
            return v;
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
