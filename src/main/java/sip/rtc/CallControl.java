package sip.rtc;

import android.content.Intent;

import app.callback.ResultCallback;

import owt.base.MediaConstraints;
import owt.base.LocalStream;

/**
 * 语音视频通话控制接口
 */
public interface CallControl {

    // 1. 推送本地音视频流
    void publish(ResultCallback<Void> callback);

    // 2. 加入房间
    void startCall(String localName, String localUri, String remoteUri, String roomName, String callId, String cmName, String cmUid, boolean isRoomCall);

    // 3. 停止屏幕共享
    void stopScreenShare();

    // 4. 停止销毁连接
    void stop();

    // 5. 申请权限
    void init(boolean audioEnabled, boolean videoEnabled,
              FastPermissions permissionController, ResultCallback<Void> callback);

    // 6. 设置麦克风/摄像头开关
    void muteTrack(MediaConstraints.TrackKind kind, boolean mute, ResultCallback<Void> callback);

    // 7. 屏幕共享
    void startScreenShare(android.content.Intent data, ResultCallback<Void> callback);

    // 8. 切换摄像头
    void switchCamera();

    // 重启摄像头采集
    void restartCapture();

    // 获取本地音视频流
    LocalStream getLocalStream();

    // 摄像头是否开启
    boolean isVideoEnabled();

    // 麦克风是否开启
    boolean isAudioEnabled();
    // 发送DTMF按键（info请求）
    void sendDtmf(String tone, String callId, ResultCallback<Void> callback);
}
