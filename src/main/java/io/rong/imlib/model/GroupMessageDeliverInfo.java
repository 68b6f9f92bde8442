package io.rong.imlib.model;

/**
 * Delivery of a group message to one member.
 */
public class GroupMessageDeliverInfo {
}
