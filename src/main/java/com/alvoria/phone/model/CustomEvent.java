package com.alvoria.phone.model;

/**
 * A named command sent over EventBus, e.g. "queryUndoAgreement".
 */
public class CustomEvent {
    private final String event;

    public CustomEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
