package api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no public constructor, so instances are built only from a parcel and then changed through
 * the setters.
 */
public class ConferenceTemplate implements Parcelable {
    /**
     * Static CREATOR used by Android to rebuild the object. The name and visibility must not
     * change.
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
     * Reads six strings in a fixed order. writeToParcel must write them in exactly this order.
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

    public void setCloudroomtype(String paramString) {
        this.cloudroomtype = paramString;
    }

    public void setConfigstr(String paramString) {
        this.configstr = paramString;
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

    public void setTypecode(String paramString) {
        this.typecode = paramString;
    }


    /**
     * Same order as the parcel constructor: id, name, description, configstr, typecode,
     * cloudroomtype.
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
