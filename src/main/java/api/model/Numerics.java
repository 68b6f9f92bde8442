/*
 * An empty Parcelable. writeToParcel writes nothing and createFromParcel returns a fresh instance,
 * so nothing survives a trip through a Parcel. It only lets the entry travel inside a parcelled
 * Tenant.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tenant numbering entry (Tenant.numerics); no field of it is read.
 */
public class Numerics implements Parcelable {
    public static final Creator<Numerics> CREATOR = new Creator<Numerics>() {
        @Override
        public Numerics createFromParcel(Parcel in) {
            return new Numerics();
        }

        @Override
        public Numerics[] newArray(int size) {
            return new Numerics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
