/*
 * Finishes the two-step load that ConfInfoCallback starts. When server info is present it stores
 * the domain, sets credentials, creates the conference client, then calls fetchRoomAndJoin with
 * the original fetchAndJoin flag, in that order. A failed request or an empty result shows the
 * message and finishes the activity.
 */
package com.alvoria.phone.activity;

import api.model.Result;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.callback.ResultCallback;

import ecm.model.EmcuInfo;

class EmcuInfoCallback extends ResultCallback<Result<EmcuInfo>> {

  final ConfInfoCallback confInfoCallback;

  EmcuInfoCallback(ConfInfoCallback confInfoCallback) {
    this.confInfoCallback = confInfoCallback;
  }

  @Override
  public void onFailure(int code, String msg) {
    ToastUtils.show(confInfoCallback.activity, "获取会议信息失败：" + msg);
    confInfoCallback.activity.finish();
  }

  @Override
  public void onSuccess(Result<EmcuInfo> result) {
    // A successful reply with null data is handled like a failure but reports the result's own
    // message.
    if (result.getData() != null) {
      EmcuInfo emcuInfo = result.getData();
      confInfoCallback.activity.emcuUrl = emcuInfo.getDomain();
      confInfoCallback.activity.setCredentials(emcuInfo.getUserId(), emcuInfo.getPassword());
      confInfoCallback.activity.createConferenceClient(emcuInfo);
      confInfoCallback.activity.fetchRoomAndJoin(confInfoCallback.fetchAndJoin);
    } else {
      ToastUtils.show(confInfoCallback.activity, "获取会议信息失败：" + result.getMessage());
      confInfoCallback.activity.finish();
    }
  }
}
