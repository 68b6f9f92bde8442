package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable room model. The parcel constructor and writeToParcel must handle the same fields in
 * the same order, or every later field reads the wrong bytes.
 */
public class CloudRoom implements Parcelable {
    /**
     * Android unmarshals this type through this static field, so it must stay public and be named
     * CREATOR.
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
    /**
     * Stored as a String. Parse it before comparing it as a number.
     */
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

    public CloudRoom() {
    }

    /**
     * Read order mirrors writeToParcel exactly: nine strings, the int type, photo, tenant, then
     * the two lists. Adding a field means adding it at the same position in both methods.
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
        // The only int among the strings. Moving it shifts every later read.
        this.type = in.readInt();
        this.photo = in.readString();
        // A null tenant written by writeParcelable reads back as null here.
        tenant = in.readParcelable(Tenant.class.getClassLoader());
        // A list written as null by writeTypedList comes back as null, not empty, so callers must
        // check getBusyInfo and getTerminals for null.
        busyInfo = in.createTypedArrayList(BusyInfo.CREATOR);
        terminals = in.createTypedArrayList(Terminal.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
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

    public ArrayList<Terminal> getTerminals() {
        return this.terminals;
    }

    public int getType() {
        return this.type;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setAlias(String paramString) {
        this.alias = paramString;
    }

    public void setBusyInfo(ArrayList<BusyInfo> paramArrayList) {
        this.busyInfo = paramArrayList;
    }

    public void setDescription(String paramString) {
        this.description = paramString;
    }

    public void setId(String paramString) {
        this.id = paramString;
    }

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setNumber(String paramString) {
        this.number = paramString;
    }

    public void setOrgId(String paramString) {
        this.orgId = paramString;
    }

    public void setParticipantlimit(String paramString) {
        this.participantlimit = paramString;
    }

    public void setPhoto(String paramString) {
        this.photo = paramString;
    }

    public void setTenant(Tenant paramTenant) {
        this.tenant = paramTenant;
    }

    public void setTenantId(String paramString) {
        this.tenantId = paramString;
    }

    public void setTerminals(ArrayList<Terminal> paramArrayList) {
        this.terminals = paramArrayList;
    }

    public void setType(int paramInt) {
        this.type = paramInt;
    }

    public void setUserid(String paramString) {
        this.userid = paramString;
    }


    /**
     * Must stay in step with CloudRoom(Parcel). The flags are passed on to the nested tenant.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.id);
        paramParcel.writeString(this.name);
        paramParcel.writeString(this.alias);
        paramParcel.writeString(this.description);
        paramParcel.writeString(this.participantlimit);
        paramParcel.writeString(this.number);
        paramParcel.writeString(this.orgId);
        paramParcel.writeString(this.userid);
        paramParcel.writeString(this.tenantId);
        paramParcel.writeInt(this.type);
        paramParcel.writeString(this.photo);
        paramParcel.writeParcelable(this.tenant, paramInt);
        paramParcel.writeTypedList(this.busyInfo);
        paramParcel.writeTypedList(this.terminals);
    }

    /**
     * Has no public constructor, so instances come only from a parcel. The times are longs and are
     * written between the string fields.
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
         * Order here: three strings, start and end time, three strings. It must match
         * writeToParcel below.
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

        public void setDescription(String paramString) {
            this.description = paramString;
        }

        public void setEndTime(long paramLong) {
            this.endTime = paramLong;
        }

        public void setId(String paramString) {
            this.id = paramString;
        }

        public void setName(String paramString) {
            this.name = paramString;
        }

        public void setStartTime(long paramLong) {
            this.startTime = paramLong;
        }

        public void setUserEmail(String paramString) {
            this.userEmail = paramString;
        }

        public void setUserMobilephone(String paramString) {
            this.userMobilephone = paramString;
        }

        public void setUserName(String paramString) {
            this.userName = paramString;
        }


        /**
         * Must mirror BusyInfo(Parcel). Swapping startTime and endTime here would swap them
         * silently on read.
         */
        public void writeToParcel(Parcel paramParcel, int paramInt) {
            paramParcel.writeString(id);
            paramParcel.writeString(name);
            paramParcel.writeString(description);
            paramParcel.writeLong(startTime);
            paramParcel.writeLong(endTime);
            paramParcel.writeString(userName);
            paramParcel.writeString(userEmail);
            paramParcel.writeString(userMobilephone);
        }
    }
}
