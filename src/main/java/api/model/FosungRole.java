/*
 * Role record holding a permission string list and a selection flag, flattened to and rebuilt from
 * an Android Parcel. The Parcel constructor and writeToParcel handle the same six values in the
 * same order, and the boolean selected travels as a single byte.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FosungRole implements Parcelable {

    public final static Creator<FosungRole> CREATOR = new Creator<FosungRole>() {
        public FosungRole createFromParcel(Parcel source) {
            return new FosungRole(source);
        }

        public FosungRole[] newArray(int size) {
            return new FosungRole[size];
        }
    };

    private String roleId;
    private String roleDescription;
    private String manageId;
    private String manageName;
    private List<String> permissions;
    /**
     * Parcelled like the other fields, so the selection state survives being passed through a
     * parcel.
     */
    private boolean selected;

    public FosungRole() {
    }

    protected FosungRole(Parcel in) {
        this.roleId = in.readString();
        this.roleDescription = in.readString();
        this.manageId = in.readString();
        this.manageName = in.readString();
        // createStringArrayList returns a new ArrayList, or null when a null list was written.
        this.permissions = in.createStringArrayList();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getManageId() {
        return manageId;
    }

    public String getManageName() {
        return manageName;
    }

    /**
     * Returns the stored list itself. It is null after the no-argument constructor, or after a
     * parcel that carried a null list.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    public String getRoleId() {
        return roleId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setManageId(String manageId) {
        this.manageId = manageId;
    }

    public void setManageName(String manageName) {
        this.manageName = manageName;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setRoleDescription(String roleDescription) {
        this.roleDescription = roleDescription;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roleId);
        dest.writeString(this.roleDescription);
        dest.writeString(this.manageId);
        dest.writeString(this.manageName);
        dest.writeStringList(this.permissions);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
}
