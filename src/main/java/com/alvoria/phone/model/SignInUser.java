package com.alvoria.phone.model;

import android.text.TextUtils;

/**
 * A conference member in the sign-in lists; one user is one entry (equal by userId).
 */
public class SignInUser {
    private String userId;
    private String userName;

    public SignInUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignInUser && TextUtils.equals(userId, ((SignInUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
