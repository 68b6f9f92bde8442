/*
 * Adds a localUri string to ChatMessagePayload and extends the parent's parcel format. The
 * parent's fields are written and read first, then localUri, through this class's own CREATOR.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalChatMessagePayload extends ChatMessagePayload implements Parcelable {

    private String localUri;

    protected LocalChatMessagePayload(Parcel in) {
        // super(in) must run first because the parent's fields come first in the parcel. Only
        // after that is localUri the next string to read.
        super(in);
        localUri = in.readString();
    }

    /**
     * Its own CREATOR is needed so unparcelling yields this subclass with localUri filled, rather
     * than a parent instance.
     */
    public static final Creator<LocalChatMessagePayload> CREATOR = new Creator<LocalChatMessagePayload>() {
        @Override
        public LocalChatMessagePayload createFromParcel(Parcel in) {
            return new LocalChatMessagePayload(in);
        }

        @Override
        public LocalChatMessagePayload[] newArray(int size) {
            return new LocalChatMessagePayload[size];
        }
    };

    public LocalChatMessagePayload(){

    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Writes the parent's fields before localUri, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(localUri);
    }
}
