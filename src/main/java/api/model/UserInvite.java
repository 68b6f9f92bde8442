/*
 * Invitation entry that Gson builds from JSON and Android Parcel carries between components. It
 * holds an id, name, participant id and type, a uuid, and an untyped alias. Only the first five of
 * these travel through a Parcel.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInvite implements Parcelable {

    public static final Creator<UserInvite> CREATOR = new Creator<UserInvite>() {
        @Override
        public UserInvite createFromParcel(Parcel in) {
            return new UserInvite(in);
        }

        @Override
        public UserInvite[] newArray(int size) {
            return new UserInvite[size];
        }
    };
    private String id;
    private String name;
    /**
     * Reading accepts "ptId" or "fkParticipantId"; writing uses "ptId".
     */
    @SerializedName(value = "ptId",alternate = "fkParticipantId")
    private String ptId;
    /**
     * Reading accepts "ptType" or "participantType"; as an int it stays 0 when neither key is
     * present.
     */
    @SerializedName(value = "ptType",alternate = "participantType")
    private int ptType;
    /**
     * alias is not written to the Parcel, so an object rebuilt from a Parcel has alias null.
     */
    private Object alias;
    private String uuid;

    /**
     * Reads id, name, ptId, ptType and uuid in the order writeToParcel writes them.
     */
    protected UserInvite(Parcel in) {
        id = in.readString();
        name = in.readString();
        ptId = in.readString();
        ptType = in.readInt();
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(ptId);
        dest.writeInt(ptType);
        dest.writeString(uuid);
    }

    public Object getAlias() {
        return alias;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPtId() {
        return ptId;
    }

    public int getPtType() {
        return ptType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlias(Object alias) {
        this.alias = alias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPtId(String ptId) {
        this.ptId = ptId;
    }

    public void setPtType(int ptType) {
        this.ptType = ptType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
