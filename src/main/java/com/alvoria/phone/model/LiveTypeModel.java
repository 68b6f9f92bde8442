package com.alvoria.phone.model;

/**
 * A live stream category from the live type list.
 */
public class LiveTypeModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
