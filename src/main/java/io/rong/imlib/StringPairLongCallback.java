/*
 * Plain listener given two strings and a long timestamp per update, with no Binder plumbing.
 */
package io.rong.imlib;

public interface StringPairLongCallback {
    void onUpdate(String targetId, String channelId, long timestamp);
}
