/*
 * Parcelable search hit that carries only a match count. No accessors exist in this class, so the
 * count is set only by CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation found by a search, with the count of matches.
 */
public class SearchConversationResult implements Parcelable {
    private int matchCount;

    public SearchConversationResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single int is the whole parcel payload. Adding a field means writing and reading it
        // in the same position on both sides.
        dest.writeInt(matchCount);
    }

    public static final Creator<SearchConversationResult> CREATOR = new Creator<SearchConversationResult>() {
        @Override
        public SearchConversationResult createFromParcel(Parcel in) {
            SearchConversationResult v = new SearchConversationResult();
            v.matchCount = in.readInt();
            return v;
        }

        @Override
        public SearchConversationResult[] newArray(int size) {
            return new SearchConversationResult[size];
        }
    };
}
