/*
 * Plain listener that receives the whole list of UltraGroupTypingStatusInfo entries in one call;
 * it is not a Binder interface.
 */
package io.rong.imlib;

import io.rong.imlib.model.UltraGroupTypingStatusInfo;

import java.util.List;

public interface UltraGroupTypingStatusListener2 {
    void onTypingStatusChanged(List<UltraGroupTypingStatusInfo> typingStatusInfos);
}
