package com.alvoria.phone.model;

/**
 * A bookable conference type from the server dictionary: dkey the type code ("1", "3-8" ...),
 * dvalue its name.
 */
public class MeetingType {
    private String dkey;
    private String dvalue;

    public String getDkey() {
        return dkey;
    }

    public String getDvalue() {
        return dvalue;
    }
}
