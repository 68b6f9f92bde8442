/*
 * Parcelable record of one agreement: type, numeric id, text, active flag, update time and
 * updating user, with a getter and setter for each. Android rebuilds it through CREATOR, which
 * calls the Parcel constructor.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Agreement implements Parcelable {

    public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {

        @Override
        public Agreement createFromParcel(Parcel source) {
            return new Agreement(source);
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }
    };

    private String agreementType;
    private int id;
    private String info;
    /**
     * Kept as an int rather than a boolean and parceled with writeInt; this class gives no meaning
     * to its values.
     */
    private int isActive;
    private String updateTime;
    private String updateUserId;

    public Agreement() {

    }

    /**
     * Reads in the exact order writeToParcel writes: string, int, string, int, string, string. A
     * field added to one method must go in the same position in the other, or every later value is
     * read into the wrong field.
     */
    protected Agreement(Parcel in) {
        this.agreementType = in.readString();
        this.id = in.readInt();
        this.info = in.readString();
        this.isActive = in.readInt();
        this.updateTime = in.readString();
        this.updateUserId = in.readString();

    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agreementType);
        dest.writeInt(this.id);
        dest.writeString(this.info);
        dest.writeInt(this.isActive);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateUserId);
    }

    public String getAgreementType() {
        return agreementType;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setAgreementType(String agreementType) {
        this.agreementType = agreementType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }
}
