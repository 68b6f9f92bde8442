/*
 * Login result for a user: a long expiry value, an access token, a second token named imToken and
 * the logged-in User. It is parcelled in that order, with the nested User last.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLoginRes implements Parcelable {

    public static final Creator<UserLoginRes> CREATOR = new Creator<UserLoginRes>() {
        @Override
        public UserLoginRes createFromParcel(Parcel in) {
            return new UserLoginRes(in);
        }

        @Override
        public UserLoginRes[] newArray(int size) {
            return new UserLoginRes[size];
        }
    };

    /**
     * Held as a long, so the parcel code uses readLong and writeLong; changing the type means
     * changing both calls.
     */
    private long expiredIn;
    private User user;
    private String acessToken;
    private String imToken;

    /**
     * Reads long, two strings, then the User, matching writeToParcel; the User comes back with all
     * its nested lists.
     */
    protected UserLoginRes(Parcel in) {
        expiredIn = in.readLong();
        acessToken = in.readString();
        imToken = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
    }

    public String getAcessToken() {
        return acessToken;
    }

    public long getExpiredIn() {
        return expiredIn;
    }

    public String getImToken() {
        return imToken;
    }

    public User getUser() {
        return user;
    }

    public void setAcessToken(String acessToken) {
        this.acessToken = acessToken;
    }

    public void setExpiredIn(long expiredIn) {
        this.expiredIn = expiredIn;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(expiredIn);
        dest.writeString(acessToken);
        dest.writeString(imToken);
        dest.writeParcelable(user, flags);
    }
}
