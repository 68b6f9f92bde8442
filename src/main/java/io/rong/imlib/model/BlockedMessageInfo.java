package io.rong.imlib.model;

/**
 * A message the server blocked, as told to a BlockedMessageListener.
 */
public class BlockedMessageInfo {
}
