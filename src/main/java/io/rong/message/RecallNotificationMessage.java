/*
 * A recall notice with no fields of its own. writeToParcel writes nothing and CREATOR returns a
 * new empty instance without reading from the Parcel, so both sides agree on zero bytes.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Tells that a message was recalled.
 */
public class RecallNotificationMessage extends MessageContent {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel in) {
            return new RecallNotificationMessage();
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
