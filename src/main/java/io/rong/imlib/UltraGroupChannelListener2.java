/*
 * Declares three callbacks, each receiving a list of change records: kicked users, channel type
 * changes and disbanded channels.
 */
package io.rong.imlib;

import io.rong.imlib.model.UltraGroupChannelChangeTypeInfo;
import io.rong.imlib.model.UltraGroupChannelDisbandedInfo;
import io.rong.imlib.model.UltraGroupChannelUserKickedInfo;

import java.util.List;

public interface UltraGroupChannelListener2 {
	
	void onUserKicked(List<UltraGroupChannelUserKickedInfo> kickedInfos);

    void onChannelTypeChanged(List<UltraGroupChannelChangeTypeInfo> changeTypeInfos);

    void onChannelDisbanded(List<UltraGroupChannelDisbandedInfo> disbandedInfos);
}
