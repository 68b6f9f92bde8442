package io.rong.imlib.typingmessage;

/**
 * One user typing in a conversation, as told to the typing status listeners.
 */
public class TypingMessageItem {
}
