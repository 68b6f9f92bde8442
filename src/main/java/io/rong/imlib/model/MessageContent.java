/*
 * Gives every content subclass a describeContents that returns 0. Subclasses still supply
 * writeToParcel and a CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * The body of a message; each kind of content is a subclass.
 */
public abstract class MessageContent implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
