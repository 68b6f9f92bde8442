/*
 * Parcelable proxy description: host, port, user name and password. The four fields have no
 * accessors here and are filled only by CREATOR from a parcel written by writeToParcel.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A proxy server for the IM connection.
 */
public class RCIMProxy implements Parcelable {
    private String host;
    private int port;
    private String userName;
    private String password;

    public RCIMProxy() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        // The port sits between the strings, so createFromParcel must read string, int, string,
        // string in this order.
        dest.writeInt(port);
        dest.writeString(userName);
        dest.writeString(password);
    }

    public static final Creator<RCIMProxy> CREATOR = new Creator<RCIMProxy>() {
        @Override
        public RCIMProxy createFromParcel(Parcel in) {
            RCIMProxy v = new RCIMProxy();
            v.host = in.readString();
            v.port = in.readInt();
            v.userName = in.readString();
            v.password = in.readString();
            return v;
        }

        @Override
        public RCIMProxy[] newArray(int size) {
            return new RCIMProxy[size];
        }
    };
}
