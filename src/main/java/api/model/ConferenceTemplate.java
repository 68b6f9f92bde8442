/*
 * Conference template of six string fields that moves between Android components as a Parcel. The
 * protected Parcel constructor and writeToParcel walk the same six fields in the same order, and
 * that shared order is the only thing tying the two ends together.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConferenceTemplate implements Parcelable {
    /**
     * Rebuilds templates from parcels; newArray gives an array of nulls for the reader to fill.
     */
    public final static Creator<ConferenceTemplate> CREATOR = new Creator<ConferenceTemplate>() {
        public ConferenceTemplate createFromParcel(Parcel source) {
            return new ConferenceTemplate(source);
        }

        public ConferenceTemplate[] newArray(int size) {
            return new ConferenceTemplate[size];
        }
    };
    private String id;
    private String name;
    private String description;
    private String configstr;
    private String typecode;
    private String cloudroomtype;

    /**
     * This is the only constructor, so outside the package and its subclasses instances come from
     * CREATOR. Each read must sit at the same position as its write in writeToParcel.
     */
    protected ConferenceTemplate(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.configstr = in.readString();
        this.typecode = in.readString();
        this.cloudroomtype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCloudroomtype() {
        return this.cloudroomtype;
    }

    public String getConfigstr() {
        return this.configstr;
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

    public String getTypecode() {
        return this.typecode;
    }

    public void setCloudroomtype(String cloudroomtype) {
        this.cloudroomtype = cloudroomtype;
    }

    public void setConfigstr(String configstr) {
        this.configstr = configstr;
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

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }


    /**
     * All six values are strings, so a null field is written and read back as null instead of
     * failing.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.configstr);
        dest.writeString(this.typecode);
        dest.writeString(this.cloudroomtype);
    }
}
