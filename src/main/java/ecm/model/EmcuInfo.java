/*
 * Holds a domain, user id and password as a Parcelable, which CallMessage nests as its emcu field.
 * The Parcel constructor reads the three strings back in the order writeToParcel writes them.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmcuInfo implements Parcelable {
    private String domain;
    private String userId;
    private String password;

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves all three fields null; CallMessage creates one of these by default, so its emcu field
     * starts empty.
     */
    public EmcuInfo() {
    }

    /**
     * Reads domain, userId and password in that order, matching writeToParcel; any reordering on
     * one side swaps values.
     */
    protected EmcuInfo(Parcel in) {
        domain = in.readString();
        userId = in.readString();
        password = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<EmcuInfo> CREATOR = new Creator<EmcuInfo>() {
        @Override
        public EmcuInfo createFromParcel(Parcel in) {
            return new EmcuInfo(in);
        }

        @Override
        public EmcuInfo[] newArray(int size) {
            return new EmcuInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(userId);
        dest.writeString(password);
    }
}
