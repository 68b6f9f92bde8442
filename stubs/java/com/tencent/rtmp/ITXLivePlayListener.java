package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for the Tencent live player's event listener.
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
