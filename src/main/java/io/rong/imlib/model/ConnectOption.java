/*
 * Parcelable carrier of a connection token. writeToParcel and CREATOR are a matched pair, and the
 * token is the only field that crosses the parcel.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one connection to the IM server (token and the like); the engine reads them.
 */
public class ConnectOption implements Parcelable {
    private String token;

    public ConnectOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null token stays null after the round trip, because writeString and readString both
        // keep null.
        dest.writeString(token);
    }

    public static final Creator<ConnectOption> CREATOR = new Creator<ConnectOption>() {
        @Override
        public ConnectOption createFromParcel(Parcel in) {
            ConnectOption v = new ConnectOption();
            v.token = in.readString();
            return v;
        }

        @Override
        public ConnectOption[] newArray(int size) {
            return new ConnectOption[size];
        }
    };
}
