package com.alvoria.phone.model;

/**
 * A lottery that was launched, listed in the live chat and question list.
 */
public class LotterySummary {
    private final String id;
    private final String name;

    public LotterySummary(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
