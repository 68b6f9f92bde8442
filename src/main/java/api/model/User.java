/*
 * User record that Gson decodes from server JSON and that Android Parcel carries between
 * components. It holds identity and contact strings, two boolean flags, a tenant, a nested
 * SimpleOrganization, and lists of terminals, cloud rooms, permission strings and roles. Each
 * typed list is parcelled with its element type's CREATOR. Equality and hashing use only id, so
 * two objects with the same id match in sets and maps whatever their other fields hold.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mideto.base.json.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Description:用户基础模型
 */

public class User implements Parcelable {
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Gson writes "name" but also fills this field from "username" when reading.
     */
    @SerializedName(value = "name", alternate = {"username"})
    private String name;
    private String loginId;
    private String loginName;
    private String orgId;
    /**
     * Reading accepts "id" or "uuid"; this field is also the only key that equals and hashCode
     * use.
     */
    @SerializedName(value = "id", alternate = {"uuid"})
    private String id;
    private String loginType;
    private String userCode;
    private String orgName;
    private String email;
    /**
     * Reading accepts "mobilephone" or "phoneNumber"; writing uses "mobilephone".
     */
    @SerializedName(value = "mobilephone", alternate = {"phoneNumber"})
    private String mobilephone;
    private String contactPhone;
    private String onlineStatus;
    /**
     * The getter is isStar() and the setter is setStar(); in a Parcel this flag is one byte after
     * onlineStatus.
     */
    private boolean isStar;
    private String photoPath;
    private Tenant tenant;
    private SimpleOrganization organization;
    private List<Terminal> terminals;
    private List<CloudRoom> cloudRooms;
    private List<String> permissionList;
    private List<FosungRole> fosungRoleList;
    /**
     * Declared last, but parcelled as a byte right after contactPhone.
     */
    private boolean ciscoEmeeting;

    public User() {
    }

    /**
     * Reads in writeToParcel's order, which differs from the declarations: email comes before
     * orgName, and ciscoEmeeting sits between contactPhone and onlineStatus.
     */
    protected User(Parcel in) {
        name = in.readString();
        loginId = in.readString();
        loginName = in.readString();
        orgId = in.readString();
        id = in.readString();
        loginType = in.readString();
        userCode = in.readString();
        email = in.readString();
        orgName = in.readString();
        mobilephone = in.readString();
        contactPhone = in.readString();
        // The writer stores true as 1 and false as 0, so any nonzero byte reads as true.
        ciscoEmeeting = in.readByte() != 0;
        onlineStatus = in.readString();
        isStar = in.readByte() != 0;

        photoPath = in.readString();
        tenant = in.readParcelable(Tenant.class.getClassLoader());
        organization = in.readParcelable(SimpleOrganization.class.getClassLoader());
        // Each typed list is rebuilt with its element type's CREATOR; a list written as null comes
        // back as null, not empty.
        terminals = in.createTypedArrayList(Terminal.CREATOR);
        cloudRooms = in.createTypedArrayList(CloudRoom.CREATOR);
        permissionList = in.createStringArrayList();
        fosungRoleList = in.createTypedArrayList(FosungRole.CREATOR);

    }

    public List<CloudRoom> getCloudRooms() {
        return cloudRooms;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public List<FosungRole> getFosungRoleList() {
        return fosungRoleList;
    }

    public String getId() {
        return id;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public SimpleOrganization getOrganization() {
        return organization;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public List<Terminal> getTerminals() {
        return terminals;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setFosungRoleList(List<FosungRole> fosungRoleList) {
        this.fosungRoleList = fosungRoleList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrganization(SimpleOrganization organization) {
        this.organization = organization;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public void setTerminals(List<Terminal> terminals) {
        this.terminals = terminals;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isStar() {
        return isStar;
    }

    public void setStar(boolean star) {
        isStar = star;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setCloudRooms(List<CloudRoom> cloudRooms) {
        this.cloudRooms = cloudRooms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(loginId);
        dest.writeString(loginName);
        dest.writeString(orgId);
        dest.writeString(id);
        dest.writeString(loginType);
        dest.writeString(userCode);
        dest.writeString(email);
        dest.writeString(orgName);
        dest.writeString(mobilephone);
        dest.writeString(contactPhone);
        dest.writeByte((byte) (ciscoEmeeting ? 1 : 0));
        dest.writeString(onlineStatus);
        dest.writeByte((byte) (isStar ? 1 : 0));
        dest.writeString(photoPath);
        dest.writeParcelable(tenant, flags);
        dest.writeParcelable(organization, flags);
        dest.writeTypedList(terminals);
        dest.writeTypedList(cloudRooms);
        dest.writeStringList(permissionList);
        dest.writeTypedList(fosungRoleList);
    }

    public boolean isCiscoEmeeting() {
        return ciscoEmeeting;
    }

    public void setCiscoEmeeting(boolean ciscoEmeeting) {
        this.ciscoEmeeting = ciscoEmeeting;
    }

    @Override
    public String toString() {
        // Returns whatever JsonUtils.toJson gives for this object, so the text follows the JSON
        // field names rather than a fixed layout.
        return JsonUtils.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return Objects.equals(id, user.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Organization name and path nested in User and parcelled through its own CREATOR; Gson reads
     * the name from "name" or "orgname".
     */
    public static class SimpleOrganization implements Parcelable {

        public static final Creator<SimpleOrganization> CREATOR = new Creator<SimpleOrganization>() {
            @Override
            public SimpleOrganization createFromParcel(Parcel in) {
                return new SimpleOrganization(in);
            }

            @Override
            public SimpleOrganization[] newArray(int size) {
                return new SimpleOrganization[size];
            }
        };
        @SerializedName(value = "name", alternate = {"orgname"})
        private String name;
        private String path;

        /**
         * The only constructor; it reads name then path, the order writeToParcel writes them.
         */
        protected SimpleOrganization(Parcel in) {
            name = in.readString();
            path = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(path);
        }
    }
}
