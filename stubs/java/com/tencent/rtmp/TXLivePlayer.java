package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent live player (a native media engine that cannot load here): it keeps the
 * settings and the play state the app asks for, and decodes nothing, so it sends no events.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private TXCloudVideoView view;
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private int renderMode;
    private int renderRotation;
    private float rate = 1f;
    private String url;
    private int playType;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /** Returns 0 (started) for a URL, -1 for none. */
    public int startPlay(String url, int playType) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        this.playType = playType;
        playing = true;
        return 0;
    }

    /**
     * clearLastFrame is ignored, since no frame is ever drawn; in the Tencent player it decides
     * whether the view keeps the last frame.
     */
    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        url = null;
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = url != null;
    }

    public int seek(int seconds) {
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }
}
