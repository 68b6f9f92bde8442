/*
 * Wraps one user identifier for JSON mapping and compares keys only by that value, so two keys
 * holding equal strings, or both null, are equal and hash alike.
 */
package com.alvoria.phone.im.identity;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ImKey {


    // The star list names the starred user dstLoginName, as addStar sends it.
    @SerializedName("dstLoginName")
    private String value;

    public ImKey(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals an ImKey.
        if (o == null || ImKey.class != o.getClass()) {
            return false;
        }
        ImKey imKey = (ImKey) o;
        return Objects.equals(value, imKey.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
