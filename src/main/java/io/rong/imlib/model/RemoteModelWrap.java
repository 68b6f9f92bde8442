/*
 * Wraps one arbitrary object for a parcel by delegating to Parcel.writeValue and readValue, which
 * tag the value's type so the reader can rebuild it. The content must be of a type writeValue
 * accepts. A null content round-trips as null.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one model object (a Parcelable, a list of them, or any value a Parcel can hold) across
 * a binder.
 */
public class RemoteModelWrap implements Parcelable {
    private final Object content;

    public RemoteModelWrap(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(content);
    }

    public static final Creator<RemoteModelWrap> CREATOR = new Creator<RemoteModelWrap>() {
        @Override
        public RemoteModelWrap createFromParcel(Parcel in) {
            // The wrapper's own class loader is used to find any Parcelable classes named in the
            // parcel.
            return new RemoteModelWrap(in.readValue(RemoteModelWrap.class.getClassLoader()));
        }

        @Override
        public RemoteModelWrap[] newArray(int size) {
            return new RemoteModelWrap[size];
        }
    };
}
