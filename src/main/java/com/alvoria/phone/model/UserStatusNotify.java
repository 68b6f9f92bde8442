package com.alvoria.phone.model;

/**
 * The user's IM online status, posted over EventBus.
 */
public class UserStatusNotify {
    private final int status;

    public UserStatusNotify(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
