/*
 * Parcelable translation result holding a status code, translated text and language. The setters
 * fill an instance before it is written, and CREATOR restores the same three fields from a parcel.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A translated text with its language and status.
 */
public class TranslationInfo implements Parcelable {
    private int status;
    private String translatedText;
    private String language;

    public TranslationInfo() {
    }

    /**
     * No range check, so any int is stored and later written as is.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status first, then the two strings; the reader in CREATOR follows this same order.
        dest.writeInt(status);
        dest.writeString(translatedText);
        dest.writeString(language);
    }

    public static final Creator<TranslationInfo> CREATOR = new Creator<TranslationInfo>() {
        @Override
        public TranslationInfo createFromParcel(Parcel in) {
            TranslationInfo v = new TranslationInfo();
            v.status = in.readInt();
            v.translatedText = in.readString();
            v.language = in.readString();
            return v;
        }

        @Override
        public TranslationInfo[] newArray(int size) {
            return new TranslationInfo[size];
        }
    };
}
