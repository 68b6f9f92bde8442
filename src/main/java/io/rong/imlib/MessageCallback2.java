package io.rong.imlib;

/**
 * Shared message callback of ChannelClient.
 */
public interface MessageCallback2 {
}
