/*
 * Pairs a notice's text with its type, whose colour PopupMessageView uses for the row background;
 * both are fixed when the notice is created.
 */
package com.alvoria.phone.view.popupmessageview;

/** One notice shown by {@link PopupMessageView}. */
public class PopupMessage {
    private final PopupMessageType type;
    private final String text;

    public PopupMessage(PopupMessageType type, String text) {
        this.type = type;
        this.text = text;
    }

    public PopupMessageType getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
