/*
 * Adds a nullable selected flag to CloudRoom and parcels it after the parent's fields.
 * wrapUserInvite fills id and name from a UserInvite and marks the entry selected, and toString
 * renders the object as JSON.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import api.model.CloudRoom;
import api.model.UserInvite;

import com.mideto.base.json.JsonUtils;

public class CloudRoomSelector extends CloudRoom implements Parcelable {

    public static final Parcelable.Creator<CloudRoomSelector> CREATOR = new Parcelable.Creator<CloudRoomSelector>() {

        @Override
        public CloudRoomSelector createFromParcel(Parcel source) {
            return new CloudRoomSelector(source);
        }

        @Override
        public CloudRoomSelector[] newArray(int size) {
            return new CloudRoomSelector[size];
        }
    };
    /**
     * Has three states: null means not set, which is separate from false.
     */
    private Boolean selected;

    public CloudRoomSelector() {

    }

    public CloudRoomSelector(boolean selected) {
        this.selected = selected;
    }

    public CloudRoomSelector(boolean selected, String id, String name) {
        this.selected = selected;
        setId(id);
        setName(name);
    }

    protected CloudRoomSelector(Parcel in) {
        super(in);
        byte tmpSelected = in.readByte();
        // Byte 0 reads back as null, 1 as true, and 2, or any other value, as false.
        this.selected = tmpSelected == 0 ? null : (tmpSelected == 1);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * Changes this object in place and returns it, leaving the other CloudRoom fields untouched.
     */
    public CloudRoomSelector wrapUserInvite(UserInvite userInvite) {
        setSelected(true);
        setId(userInvite.getId());
        setName(userInvite.getName());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after super's fields to match the constructor, which calls super(in) before
        // reading this byte; the encoding is 0 for null, 1 for true and 2 for false.
        dest.writeByte((byte) (this.selected == null ? 0 : this.selected ? 1 : 2));
    }
}
