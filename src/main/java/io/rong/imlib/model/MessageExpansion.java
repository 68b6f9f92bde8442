/*
 * Immutable value-and-timestamp pair set once in the constructor. Neither value is checked, so a
 * null value or a zero timestamp is stored as given.
 */
package io.rong.imlib.model;

/**
 * The value of one message expansion key, with the time it was set.
 */
public class MessageExpansion {
    private final String value;
    private final long timestamp;

    public MessageExpansion(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
