/*
 * Room record that can be flattened into an Android Parcel and rebuilt from one, nesting a tenant,
 * a list of busy periods and a list of terminals. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, because a parcel carries bare values without names;
 * BusyInfo follows the same rule for its own fields. Getters and setters pass stored references
 * straight through, so any list a getter returns is the live one.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CloudRoom implements Parcelable {
    /**
     * Parcel readers such as createTypedArrayList and readParcelable use this to rebuild rooms;
     * newArray only allocates an array of nulls for the reader to fill.
     */
    public static final Creator<CloudRoom> CREATOR = new Creator<CloudRoom>() {
        @Override
        public CloudRoom createFromParcel(Parcel in) {
            return new CloudRoom(in);
        }

        @Override
        public CloudRoom[] newArray(int size) {
            return new CloudRoom[size];
        }
    };
    private String id;
    private String name;
    private String alias;
    private String description;
    private String participantlimit;
    private String number;
    private String orgId;
    private String userid;
    private String tenantId;
    private int type;
    private String photo;
    private Tenant tenant;
    private ArrayList<BusyInfo> busyInfo;
    private ArrayList<Terminal> terminals;

    /**
     * Leaves every field at its default: null references and type 0.
     */
    public CloudRoom() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: nine strings, the int type, photo, then
     * tenant and the two lists. Moving one read shifts every later value onto the wrong field. A
     * list written as null comes back as null, so callers of getBusyInfo and getTerminals must
     * allow for that.
     */
    protected CloudRoom(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.alias = in.readString();
        this.description = in.readString();
        this.participantlimit = in.readString();
        this.number = in.readString();
        this.orgId = in.readString();
        this.userid = in.readString();
        this.tenantId = in.readString();
        this.type = in.readInt();
        this.photo = in.readString();
        // Tenant's class loader lets the parcel resolve the nested object's class; a tenant
        // written as null reads back as null.
        tenant = in.readParcelable(Tenant.class.getClassLoader());
        busyInfo = in.createTypedArrayList(BusyInfo.CREATOR);
        terminals = in.createTypedArrayList(Terminal.CREATOR);
    }

    /**
     * 0 means that no file descriptors are among the flattened contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlias() {
        return this.alias;
    }

    public ArrayList<BusyInfo> getBusyInfo() {
        return this.busyInfo;
    }

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public String getParticipantlimit() {
        return this.participantlimit;
    }

    public String getPhoto() {
        return this.photo;
    }

    public Tenant getTenant() {
        return this.tenant;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this room and what it later
     * writes to a parcel.
     */
    public ArrayList<Terminal> getTerminals() {
        return this.terminals;
    }

    public int getType() {
        return this.type;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBusyInfo(ArrayList<BusyInfo> busyInfo) {
        this.busyInfo = busyInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setParticipantlimit(String participantlimit) {
        this.participantlimit = participantlimit;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTerminals(ArrayList<Terminal> terminals) {
        this.terminals = terminals;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    /**
     * This write order is the wire format shared with the Parcel constructor; a field added here
     * needs a matching read at the same position there. The flags are passed on to the nested
     * tenant.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.description);
        dest.writeString(this.participantlimit);
        dest.writeString(this.number);
        dest.writeString(this.orgId);
        dest.writeString(this.userid);
        dest.writeString(this.tenantId);
        dest.writeInt(this.type);
        dest.writeString(this.photo);
        dest.writeParcelable(this.tenant, flags);
        // writeTypedList calls each element's own writeToParcel, so every element type keeps its
        // own field order.
        dest.writeTypedList(this.busyInfo);
        dest.writeTypedList(this.terminals);
    }

    /**
     * One busy period whose start and end times are longs carried whole through the parcel. Its
     * only constructor reads a parcel, so code outside this package and its subclasses gets
     * instances only through CREATOR.
     */
    public static class BusyInfo implements Parcelable {
        public static final Creator<BusyInfo> CREATOR = new Creator<BusyInfo>() {
            @Override
            public BusyInfo createFromParcel(Parcel in) {
                return new BusyInfo(in);
            }

            @Override
            public BusyInfo[] newArray(int size) {
                return new BusyInfo[size];
            }
        };
        private String description;
        private long endTime;
        private String id;
        private String name;
        private long startTime;
        private String userEmail;
        private String userMobilephone;
        private String userName;

        /**
         * This read order (id, name, description, start, end, then the three user strings) differs
         * from the field declaration order; it must match writeToParcel below, not the
         * declarations.
         */
        protected BusyInfo(Parcel in) {
            id = in.readString();
            name = in.readString();
            description = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            userName = in.readString();
            userEmail = in.readString();
            userMobilephone = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDescription() {
            return this.description;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public String getUserEmail() {
            return this.userEmail;
        }

        public String getUserMobilephone() {
            return this.userMobilephone;
        }

        public String getUserName() {
            return this.userName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserMobilephone(String userMobilephone) {
            this.userMobilephone = userMobilephone;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }


        /**
         * Mirrors the constructor's read order; reordering either side alone puts every later
         * value into the wrong field.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(userName);
            dest.writeString(userEmail);
            dest.writeString(userMobilephone);
        }
    }
}
