/*
 * Base for message content that points at a local file. It holds the file's Uri and writes it as
 * the first item of the Parcel, which subclasses read back before their own fields.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Content backed by a local media file.
 */
public abstract class MediaMessageContent extends MessageContent {
    protected Uri localPath;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    protected MediaMessageContent() {
    }

    protected MediaMessageContent(Parcel in) {
        // Reads with the Uri class loader so the parcelled Uri can be rebuilt; a null path written
        // by writeParcelable comes back as null.
        localPath = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localPath, flags);
    }
}
