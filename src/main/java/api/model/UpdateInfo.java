/*
 * Holds update metadata: type, version, a numeric code, a download string, an update flag, feature
 * text, extra data and a list of change lines, and carries it through Android Parcel. code and
 * isupdate are boxed and can be null, so the parcel format puts a presence byte before each of
 * them. The reader checks that byte before it reads the value, and writer and reader must keep the
 * same field order.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpdateInfo implements Parcelable {


    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
    private String type;
    private String version;
    /**
     * Boxed so that a missing value stays null instead of 0; the parcel format keeps that null
     * with a marker byte.
     */
    private Long code;
    private String download;
    private Integer isupdate;
    private String availableFunction;
    private String extra;
    private List<String> updateInfo;

    /**
     * Empty constructor used by callers that fill the object through setters.
     */
    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        type = in.readString();
        version = in.readString();
        download = in.readString();
        // Byte 0 means code was null and no long follows; any other byte means a long follows.
        // Example: code 42 is written as byte 1 then long 42 and read back as Long 42.
        if (in.readByte() == 0) {
            code = null;
        } else {
            code = in.readLong();
        }
        // Same scheme for isupdate with an int: byte 0 gives null, otherwise an int follows.
        if (in.readByte() == 0) {
            isupdate = null;
        } else {
            isupdate = in.readInt();
        }
        extra = in.readString();
        availableFunction = in.readString();
        // Gives a new ArrayList of the written strings, or null if writeStringList was given null.
        updateInfo = in.createStringArrayList();
    }

    public String getAvailableFunction() {
        return availableFunction;
    }

    public Long getCode() {
        return code;
    }

    public String getDownload() {
        return download;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getIsupdate() {
        return isupdate;
    }

    public String getType() {
        return type;
    }

    public List<String> getUpdateInfo() {
        return updateInfo;
    }

    public String getVersion() {
        return version;
    }

    public void setAvailableFunction(String availableFunction) {
        this.availableFunction = availableFunction;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIsupdate(Integer isupdate) {
        this.isupdate = isupdate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateInfo(List<String> updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(version);
        dest.writeString(download);

        // The marker byte must come before the value so the reader knows whether a long follows.
        if (code == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(code);
        }
        if (isupdate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isupdate);
        }
        dest.writeString(extra);
        dest.writeString(availableFunction);
        dest.writeStringList(updateInfo);
    }
}
