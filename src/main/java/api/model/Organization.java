/*
 * Holds one organization record and its chain of Path entries, and passes both between Android
 * components as Parcels. The name field also accepts the JSON key orgname through Gson.
 * writeToParcel and the Parcel constructor must list the fields in the same order. The two Boolean
 * flags travel as one byte each, and the Path list travels through Path.CREATOR. A change on one
 * side needs the same change on the other.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Organization implements Parcelable{

    /**
     * Rebuilds instances from a Parcel by calling the protected Parcel constructor; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
    /**
     * type is the only value the public constructor sets, and it is written last to the Parcel,
     * after the Path list.
     */
    private int type;

    public Organization(int type){
        this.type = type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading one out of order would
     * shift every later value into the wrong field.
     */
    protected Organization(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.parentId = in.readString();
        this.orgCode = in.readString();
        this.description = in.readString();
        this.tenantId = in.readString();
        this.show = in.readString();
        this.isActive = in.readString();
        byte rootTmp = in.readByte();
        // A byte of 0 restores null, 1 restores true, and any other value, such as the 2 written
        // for false, restores false.
        this.root = rootTmp == 0 ? null : rootTmp == 1;
        byte leafNodeTmp = in.readByte();
        this.leafNode = leafNodeTmp == 0 ? null : leafNodeTmp == 1;
        // Each list element is rebuilt with Path.CREATOR, matching writeTypedList on the write
        // side.
        this.path = in.createTypedArrayList(Path.CREATOR);
        this.type = in.readInt();
    }

    //id
    private String id;
    //name
    @SerializedName(value="name", alternate = "orgname")
    private String name;
    //parentId
    private String parentId;
    //orgCode
    private String orgCode;
    //description
    private String description;
    //tenantId
    private String tenantId;
    //show
    private String show;
    //isActive
    private String isActive;
    //root
    private Boolean root;
    //leafNode
    private Boolean leafNode;
    //List
    private List<Path> path;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public Boolean getLeafNode() {
        return leafNode;
    }

    public String getName() {
        return name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public List<Path> getPath() {
        return path;
    }

    public Boolean getRoot() {
        return root;
    }

    public String getShow() {
        return show;
    }

    public String getTenantId() {
        return tenantId;
    }

    public int getType() {
        return type;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setLeafNode(Boolean leafNode) {
        this.leafNode = leafNode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(List<Path> path) {
        this.path = path;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(parentId);
        dest.writeString(orgCode);
        dest.writeString(description);
        dest.writeString(tenantId);
        dest.writeString(show);
        dest.writeString(isActive);
        // Encodes the nullable flag as 0 for null, 1 for true, 2 for false; with root set to false
        // the byte is 2, which the reader turns back into false.
        dest.writeByte((byte) (root == null ? 0 : root ? 1 : 2));
        dest.writeByte((byte) (leafNode == null ? 0 : leafNode ? 1 : 2));
        dest.writeTypedList(path);
        dest.writeInt(type);
    }

    /**
     * Nested Parcelable with three string fields; its only constructor reads from a Parcel.
     */
    public static class Path implements Parcelable {

        public static final Creator<Path> CREATOR = new Creator<Path>() {
            @Override
            public Path createFromParcel(Parcel in) {
                return new Path(in);
            }

            @Override
            public Path[] newArray(int size) {
                return new Path[size];
            }
        };
        //isAddressBook
        private String isAddressBook;
        //id
        private String id;
        //orgName
        private String orgName;

        /**
         * Reads orgName, isAddressBook, then id, the same order Path.writeToParcel uses, which
         * differs from the order the fields are declared in.
         */
        protected Path(Parcel in) {
            this.orgName = in.readString();
            this.isAddressBook = in.readString();
            this.id = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getIsAddressBook() {
            return isAddressBook;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsAddressBook(String isAddressBook) {
            this.isAddressBook = isAddressBook;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orgName);
            dest.writeString(isAddressBook);
            dest.writeString(id);
        }
    }
}
