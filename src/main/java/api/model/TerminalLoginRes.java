/*
 * Login result for a terminal: an access token, an int expiry value and the Terminal it belongs
 * to, carried through Android Parcel.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalLoginRes implements Parcelable {

    /**
     * Rebuilds instances through the protected parcel constructor; it is the only way shown to
     * make a TerminalLoginRes.
     */
    public static final Creator<TerminalLoginRes> CREATOR = new Creator<TerminalLoginRes>() {
        @Override
        public TerminalLoginRes createFromParcel(Parcel in) {
            return new TerminalLoginRes(in);
        }

        @Override
        public TerminalLoginRes[] newArray(int size) {
            return new TerminalLoginRes[size];
        }
    };

    /**
     * Held as an int, and both the parcel constructor and writeToParcel use readInt and writeInt
     * for it.
     */
    private int expiredIn;
    private Terminal terminal;
    private String acessToken;

    /**
     * Reads int, string, then the nested Terminal, the order writeToParcel writes them; Terminal's
     * own CREATOR restores the nested object.
     */
    protected TerminalLoginRes(Parcel in) {
        expiredIn = in.readInt();
        acessToken = in.readString();
        terminal = in.readParcelable(Terminal.class.getClassLoader());
    }

    public String getAcessToken() {
        return acessToken;
    }

    public int getExpiredIn() {
        return expiredIn;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public void setAcessToken(String acessToken) {
        this.acessToken = acessToken;
    }

    public void setExpiredIn(int expiredIn) {
        this.expiredIn = expiredIn;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(expiredIn);
        dest.writeString(acessToken);
        dest.writeParcelable(terminal, flags);
    }
}
