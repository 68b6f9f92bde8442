package com.alvoria.phone.model;

/**
 * Number of pending group join requests, posted over EventBus.
 */
public class GroupApplyNotify {
    private final int count;

    public GroupApplyNotify(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
