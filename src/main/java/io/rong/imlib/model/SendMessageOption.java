/*
 * Parcelable send option holding one int, voipPush, which CREATOR restores unchanged.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one send (voip push, ...).
 */
public class SendMessageOption implements Parcelable {
    private int voipPush;

    public SendMessageOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field is sent as a raw int, so whatever value it holds passes through without
        // checking.
        dest.writeInt(voipPush);
    }

    public static final Creator<SendMessageOption> CREATOR = new Creator<SendMessageOption>() {
        @Override
        public SendMessageOption createFromParcel(Parcel in) {
            SendMessageOption v = new SendMessageOption();
            v.voipPush = in.readInt();
            return v;
        }

        @Override
        public SendMessageOption[] newArray(int size) {
            return new SendMessageOption[size];
        }
    };
}
