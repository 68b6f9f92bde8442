package com.alvoria.phone.model;

/**
 * A notice line in the live comment list, e.g. type "warning".
 */
public class LiveSystemMessage {
    private final String type;
    private final String content;

    public LiveSystemMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
