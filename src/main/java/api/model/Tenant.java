/*
 * Describes one tenant with its contact and service fields, an auto-cloud-room setting stored as
 * an int, a ConferenceTemplate and a list of Numerics, and carries it between Android components
 * as a Parcel. The only constructor reads from a Parcel. writeToParcel and that constructor share
 * one field order: thirteen strings, the int, the template, then the list. Moving a field on one
 * side without the other misreads every later value.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Tenant implements Parcelable {
    /**
     * Rebuilds a Tenant through the protected Parcel constructor; newArray gives an array of
     * nulls.
     */
    public static final Creator<Tenant> CREATOR = new Creator<Tenant>() {
        @Override
        public Tenant createFromParcel(Parcel in) {
            return new Tenant(in);
        }

        @Override
        public Tenant[] newArray(int size) {
            return new Tenant[size];
        }
    };
    /**
     * Kept as an int rather than a boolean; its getter is named isAutoCloudRoom yet returns this
     * int unchanged.
     */
    private int isAutoCloudRoom;
    private ConferenceTemplate conferenceTemplate;
    private List<Numerics> numerics;

    /**
     * Reads fields in the exact order writeToParcel writes them, starting with id and ending with
     * the Numerics list.
     */
    protected Tenant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.tenantcode = in.readString();
        this.tenantalias = in.readString();
        this.description = in.readString();
        this.servicestart = in.readString();
        this.serviceend = in.readString();
        this.saler = in.readString();
        this.saleteam = in.readString();
        this.tenantadmin = in.readString();
        this.tenantemail = in.readString();
        this.tenantphone = in.readString();
        this.orid = in.readString();
        this.isAutoCloudRoom = in.readInt();
        // Uses ConferenceTemplate's class loader so the Parcel can create that type; a null
        // template written by writeParcelable comes back as null.
        this.conferenceTemplate = in.readParcelable(ConferenceTemplate.class.getClassLoader());
        // Each Numerics entry is rebuilt with Numerics.CREATOR, the counterpart of writeTypedList
        // on the write side; a null list written there comes back as null.
        this.numerics = in.createTypedArrayList(Numerics.CREATOR);
    }

    public ConferenceTemplate getConferenceTemplate() {
        return conferenceTemplate;
    }

    public void setConferenceTemplate(ConferenceTemplate conferenceTemplate) {
        this.conferenceTemplate = conferenceTemplate;
    }

    /**
     * orid is the last string written and read, after tenantphone, although it is declared before
     * the other strings here.
     */
    private String orid;
    //id
    private String id;
    //name
    private String name;
    //tenantcode
    private String tenantcode;
    //tenantalias
    private String tenantalias;
    // description
    private String description;
    //servicestart
    private String servicestart;
    //serviceend
    private String serviceend;
    //saler
    private String saler;
    //saleteam
    private String saleteam;
    //tenantadmin
    private String tenantadmin;
    //tenantemail
    private String tenantemail;
    //tenantphone
    private String tenantphone;

    public List<Numerics> getNumerics() {
        return numerics;
    }

    public void setNumerics(List<Numerics> numerics) {
        this.numerics = numerics;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrid() {
        return orid;
    }

    public String getSaler() {
        return saler;
    }

    public String getSaleteam() {
        return saleteam;
    }

    public String getServiceend() {
        return serviceend;
    }

    public String getServicestart() {
        return servicestart;
    }

    public String getTenantadmin() {
        return tenantadmin;
    }

    public String getTenantalias() {
        return tenantalias;
    }

    public String getTenantcode() {
        return tenantcode;
    }

    public String getTenantemail() {
        return tenantemail;
    }

    public String getTenantphone() {
        return tenantphone;
    }

    /**
     * Returns the stored int as is rather than a boolean, so callers compare the value themselves.
     */
    public int isAutoCloudRoom() {
        return isAutoCloudRoom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAutoCloudRoom(int isAutoCloudRoom) {
        this.isAutoCloudRoom = isAutoCloudRoom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrid(String orid) {
        this.orid = orid;
    }

    public void setSaler(String saler) {
        this.saler = saler;
    }

    public void setSaleteam(String saleteam) {
        this.saleteam = saleteam;
    }

    public void setServiceend(String serviceend) {
        this.serviceend = serviceend;
    }

    public void setServicestart(String servicestart) {
        this.servicestart = servicestart;
    }

    public void setTenantadmin(String tenantadmin) {
        this.tenantadmin = tenantadmin;
    }

    public void setTenantalias(String tenantalias) {
        this.tenantalias = tenantalias;
    }

    public void setTenantcode(String tenantcode) {
        this.tenantcode = tenantcode;
    }

    public void setTenantemail(String tenantemail) {
        this.tenantemail = tenantemail;
    }

    public void setTenantphone(String tenantphone) {
        this.tenantphone = tenantphone;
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
        dest.writeString(tenantcode);
        dest.writeString(tenantalias);
        dest.writeString(description);
        dest.writeString(servicestart);
        dest.writeString(serviceend);
        dest.writeString(saler);
        dest.writeString(saleteam);
        dest.writeString(tenantadmin);
        dest.writeString(tenantemail);
        dest.writeString(tenantphone);
        dest.writeString(orid);
        dest.writeInt(isAutoCloudRoom);
        // The incoming flags are passed on so the template is written under the same write flags
        // as this tenant.
        dest.writeParcelable(conferenceTemplate, flags);
        dest.writeTypedList(numerics);
    }
}
