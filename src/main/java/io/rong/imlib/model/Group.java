/*
 * Parcelable group record of id, name and portrait URI. All three are strings, written and read by
 * the matched pair of writeToParcel and CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group's id, name and portrait.
 */
public class Group implements Parcelable {
    private String id;
    private String name;
    private String portraitUri;

    public Group() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are positional, so the read order in createFromParcel must stay id,
        // name, portraitUri, and null values survive.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(portraitUri);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            Group v = new Group();
            v.id = in.readString();
            v.name = in.readString();
            v.portraitUri = in.readString();
            return v;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
