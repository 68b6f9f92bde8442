/*
 * Carries the video compression size across a binder. One shared instance holds the values in use,
 * Parcel copies rebuild new instances, and update copies a received instance's values into the
 * shared one.
 */
package io.rong.imlib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the IM library (video compression size and the like), one shared instance.
 */
public class RCConfiguration implements Parcelable {
    private static final RCConfiguration INSTANCE = new RCConfiguration();
    /**
     * Defaults are 544 by 960, used until update is called.
     */
    private int compressWidth = 544;
    private int compressHeight = 960;

    public static RCConfiguration getInstance() {
        return INSTANCE;
    }

    public int getCompressWidth() {
        return compressWidth;
    }

    public int getCompressHeight() {
        return compressHeight;
    }

    /** Takes the settings of another instance (one that came across a binder). */
    public void update(RCConfiguration other) {
        compressWidth = other.compressWidth;
        compressHeight = other.compressHeight;
    }

    @Override
    public String toString() {
        return "RCConfiguration{compress=" + compressWidth + "x" + compressHeight + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width then height; createFromParcel reads in the same order, so both must change
        // together.
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
    }

    public static final Creator<RCConfiguration> CREATOR = new Creator<RCConfiguration>() {
        @Override
        public RCConfiguration createFromParcel(Parcel in) {
            // A fresh instance, not the shared one; the shared instance changes only through
            // update.
            RCConfiguration c = new RCConfiguration();
            c.compressWidth = in.readInt();
            c.compressHeight = in.readInt();
            return c;
        }

        @Override
        public RCConfiguration[] newArray(int size) {
            return new RCConfiguration[size];
        }
    };
}
