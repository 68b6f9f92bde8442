package sip.rtc;

import android.content.Intent;

import app.callback.ResultCallback;

import owt.base.MediaConstraints;
import owt.base.LocalStream;

/**
 * 语音视频通话控制接口
 */
public interface CallControl {

    // 1. 初始化
    void setupMedia(ResultCallback<Void> callback);

    // 2. 加入房间
    void joinRoom(String url, String token, String userId, String password, String callId, String userToken, String remoteUserId, boolean replaceStream);

    // 3. 离开房间
    void leaveRoom();

    // 4. 停止销毁连接
    void stop();

    // 5. 申请权限
    void requestPermissions(boolean audioEnabled, boolean videoEnabled,
                          FastPermissions permissionController, ResultCallback<Void> callback);

    // 6. 设置麦克风/摄像头开关
    void setTrackEnabled(MediaConstraints.TrackKind kind, boolean enabled, ResultCallback<Void> callback);

    // 7. 屏幕共享
    void startScreenShare(android.content.Intent data, ResultCallback<Void> callback);

    // 8. 切换摄像头
    void switchCamera();

    // 上传本地音视频流
    void startLocalStream();

    // 获取音视频流
    LocalStream getStream();

    // 是否连接成功
    boolean isConnected();

    // 是否静音
    boolean isMuted();
    // 发送info请求
    void sendInfo(String callId, String body, ResultCallback<Void> callback);
}
