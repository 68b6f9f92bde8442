/*
 * Model for a terminal record that Gson fills from server JSON and that Android Parcel carries
 * between components. Most fields are strings with getter and setter pairs, plus one nested
 * CloudRoom. The parcel constructor and writeToParcel must handle the fields in exactly the same
 * sequence, and that sequence differs from the declaration order. Any new field has to be added at
 * the same position in both methods, or every value after it is read into the wrong field.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description:终端类
 */

public class Terminal implements Parcelable {

    /**
     * Android finds this public static field by the name CREATOR to rebuild Terminal objects and
     * arrays from a Parcel, so it must keep that name and stay static.
     */
    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };

    private String id;
    private String name;
    private String description;
    private String type;
    private String callProtocol;
    private String sipaor;
    private String e164;
    private String status;
    /**
     * Gson writes this field as "callnumber" but accepts either "callnumber" or "callNumber" when
     * reading, so both spellings sent by the server end up here.
     */
    @SerializedName(value = "callnumber", alternate = {"callNumber"})
    private String callnumber;
    private String isActive;
    private String fkOrganization;
    private String isCloud;
    private String bindType;
    private String fkptId;
    private String username;
    private String loginType;
    private String loginId;
    private String password;
    private CloudRoom room;
    private String tenantId;

    /**
     * Sets only name and status; every other field, including room, stays null until a setter
     * fills it.
     */
    public Terminal(String name, String status) {
        this.name = name;
        this.status = status;
    }

    /**
     * A Parcel stores bare values with no field names, so these reads must follow writeToParcel's
     * writes one for one; one missing or extra read shifts every later string into the wrong
     * field.
     */
    protected Terminal(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        callProtocol = in.readString();
        sipaor = in.readString();
        e164 = in.readString();
        status = in.readString();
        callnumber = in.readString();
        isActive = in.readString();
        fkOrganization = in.readString();
        // tenantId is declared last but travels right after fkOrganization, in both this
        // constructor and writeToParcel.
        tenantId = in.readString();
        isCloud = in.readString();
        bindType = in.readString();
        fkptId = in.readString();
        loginType = in.readString();
        loginId = in.readString();
        username = in.readString();
        password = in.readString();
        // room is read last as a nested Parcelable; if writeParcelable was given null, this read
        // gives back null.
        room = in.readParcelable(Room.class.getClassLoader());

    }

    public String getBindType() {
        return bindType;
    }
    public String getTenantId() {
        return tenantId;
    }

    public String getCallProtocol() {
        return callProtocol;
    }

    public String getCallnumber() {
        return callnumber;
    }

    public String getDescription() {
        return description;
    }

    public String getE164() {
        return e164;
    }

    public String getFkOrganization() {
        return fkOrganization;
    }

    public String getFkptId() {
        return fkptId;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsCloud() {
        return isCloud;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public CloudRoom getRoom() {
        return room;
    }

    public String getSipaor() {
        return sipaor;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setCallProtocol(String callProtocol) {
        this.callProtocol = callProtocol;
    }

    public void setCallnumber(String callnumber) {
        this.callnumber = callnumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setE164(String e164) {
        this.e164 = e164;
    }

    public void setFkOrganization(String fkOrganization) {
        this.fkOrganization = fkOrganization;
    }

    public void setFkptId(String fkptId) {
        this.fkptId = fkptId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsCloud(String isCloud) {
        this.isCloud = isCloud;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoom(CloudRoom room) {
        this.room = room;
    }

    public void setSipaor(String sipaor) {
        this.sipaor = sipaor;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(callProtocol);
        dest.writeString(sipaor);
        dest.writeString(e164);
        dest.writeString(status);
        dest.writeString(callnumber);
        dest.writeString(isActive);
        dest.writeString(fkOrganization);
        dest.writeString(tenantId);
        dest.writeString(isCloud);
        dest.writeString(bindType);
        dest.writeString(fkptId);
        dest.writeString(loginType);
        dest.writeString(loginId);
        dest.writeString(username);
        dest.writeString(password);
        // Passing flags on lets room's own writeToParcel see the same write context.
        dest.writeParcelable(room,flags);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Terminal{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", callProtocol='").append(callProtocol).append('\'');
        sb.append(", sipaor='").append(sipaor).append('\'');
        sb.append(", e164='").append(e164).append('\'');
        sb.append(", status=").append(status);
        sb.append(", callNumber='").append(callnumber).append('\'');
        sb.append(", isActive='").append(isActive).append('\'');
        sb.append(", fkOrganization='").append(fkOrganization).append('\'');
        sb.append(", tenantId='").append(tenantId).append('\'');
        sb.append(", isCloud='").append(isCloud).append('\'');
        sb.append(", bindType='").append(bindType).append('\'');
        sb.append(", fkptId='").append(fkptId).append('\'');
        sb.append(", loginType='").append(loginType).append('\'');
        sb.append(", loginId='").append(loginId).append('\'');
        sb.append(", room=").append(room);
        sb.append('}');
        return sb.toString();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
