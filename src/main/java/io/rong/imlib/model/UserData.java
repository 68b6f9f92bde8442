/*
 * Parcels the user's name and portrait URI as two strings, which CREATOR reads back in the order
 * writeToParcel wrote them.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile data of the current user.
 */
public class UserData implements Parcelable {
    private String name;
    private String portraitUri;

    public UserData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written before portraitUri, matching the reads in createFromParcel. A null
        // string survives the round trip because Parcel's string write accepts null.
        dest.writeString(name);
        dest.writeString(portraitUri);
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            UserData v = new UserData();
            v.name = in.readString();
            v.portraitUri = in.readString();
            return v;
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
