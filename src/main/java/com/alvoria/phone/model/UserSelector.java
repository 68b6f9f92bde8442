/*
 * Extends User with two flags used when picking users from a list: whether the user is selected
 * and whether that choice may be undone.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import api.model.User;
import api.model.UserInvite;

public class UserSelector extends User implements Parcelable {

    public UserSelector() {
    }

    /**
     * 是否已经选中
     */
    private boolean selected;

    /**
     * 是否可以取消选择
     */
    private boolean canUnSelect = true;

    public boolean isCanUnSelect() {
        return canUnSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Both setters return this so calls can be chained, for example new
     * UserSelector().setSelected(true).setCanUnSelect(false).
     */
    public UserSelector setCanUnSelect(boolean canUnSelect) {
        this.canUnSelect = canUnSelect;
        return this;
    }

    public UserSelector setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Copies the invite's ptId into id along with its name, marks the result selected, and leaves
     * canUnSelect at its default of true.
     */
    public static UserSelector wrapUserInvite(UserInvite invite) {
        UserSelector u = new UserSelector();
        u.setId(invite.getPtId());
        u.setName(invite.getName());
        u.setSelected(true);
        return u;
    }


    /**
     * The superclass constructor reads User's own data first; the two flags follow as single bytes
     * in the order writeToParcel emits them, and any nonzero byte reads back as true.
     */
    protected UserSelector(Parcel in) {
        super(in);
        selected = in.readByte() != 0;
        canUnSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (canUnSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSelector> CREATOR = new Creator<UserSelector>() {
        @Override
        public UserSelector createFromParcel(Parcel in) {
            return new UserSelector(in);
        }

        @Override
        public UserSelector[] newArray(int size) {
            return new UserSelector[size];
        }
    };
}
