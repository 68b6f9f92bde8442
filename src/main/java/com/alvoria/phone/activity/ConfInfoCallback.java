/*
 * Handles the reply to the conference-info request. On success it stores the info and three
 * feature flags on the ConferenceActivity, then starts the follow-up request with a callback that
 * holds this object, so that callback reaches the same activity and fetchAndJoin flag. On failure
 * it shows the message and finishes the activity.
 */
package com.alvoria.phone.activity;

import api.model.Result;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.callback.ResultCallback;

import ecm.model.ConfInfo;

import org.json.JSONObject;

class ConfInfoCallback extends ResultCallback<Result<ConfInfo>> {

  final ConferenceActivity activity;
  final boolean fetchAndJoin;

  ConfInfoCallback(ConferenceActivity activity, boolean fetchAndJoin) {
    this.activity = activity;
    this.fetchAndJoin = fetchAndJoin;
  }

  @Override
  public void onFailure(int code, String msg) {
    ToastUtils.show(activity, "获取会议信息失败：" + msg);
    activity.finish();
  }

  @Override
  public void onSuccess(Result<ConfInfo> result) {

    activity.confInfo = result.getData();
    activity.localIp = result.getData().getRemoteIp();

    JSONObject jsonObject = result.getData().getParametersConfigObj();
    // 视频水印
    activity.mainWatermark = jsonObject.optBoolean("videoWatermark");
    // 签到
    activity.signInEnabled = jsonObject.optBoolean("openSignIn");
    // 投票
    activity.voteEnabled = jsonObject.optBoolean("conferenceVote");

    activity.fetchEmcuInfo(activity.conferenceId, new EmcuInfoCallback(this));
  }
}
