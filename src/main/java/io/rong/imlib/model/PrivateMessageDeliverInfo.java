package io.rong.imlib.model;

/**
 * Delivery of a private message.
 */
public class PrivateMessageDeliverInfo {
}
