/*
 * Each constant carries an ARGB colour int that PopupMessageView sets as the background of its
 * rows.
 */
package com.alvoria.phone.view.popupmessageview;

/** Kinds of host notices; each has its own colour. */
public enum PopupMessageType {
    JOINED_ROOM(0xCC2BA245),
    WAITING_ROOM(0xCCFCBF49);

    public final int color;

    PopupMessageType(int color) {
        this.color = color;
    }
}
