/*
 * A LinkedList that carries a capacity for isFull to compare against; the list methods are
 * inherited unchanged, and parceling writes and restores only the capacity, not the elements.
 */
package com.alvoria.phone.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class FixSizeLinkedList<T> extends LinkedList<T> implements Parcelable {
    public FixSizeLinkedList(int capacity) {
        this.capacity = capacity;
    }

    public volatile int capacity;

    /**
     * True when adding one more element would exceed capacity: with capacity 3, size 2 gives false
     * and size 3 gives true.
     */
    public synchronized boolean isFull(){
        return size() + 1 > capacity;
    }

    /**
     * Reads the single int written by writeToParcel; the list starts empty.
     */
    protected FixSizeLinkedList(Parcel in) {
        capacity = in.readInt();
    }

    public static final Creator<FixSizeLinkedList> CREATOR = new Creator<FixSizeLinkedList>() {
        @Override
        public FixSizeLinkedList createFromParcel(Parcel in) {
            return new FixSizeLinkedList<>(in);
        }

        @Override
        public FixSizeLinkedList[] newArray(int size) {
            return new FixSizeLinkedList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(capacity);
    }
}
