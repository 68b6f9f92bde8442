/*
 * Turns a typed or linked join target into an action: a live check-in link opens in a browser
 * after confirmation, a live viewing link opens the living screen, a conference link or all-digit
 * number fetches conference details, and a periodic link fetches a schedule and picks one entry.
 * Conference paths pass a login prompt, a password dialog and a server password check before the
 * conference info screen opens, and an unknown number becomes a direct call. Parsers and async
 * callbacks share the confId, password and confInfo fields, and join sets the activity that the
 * dialogs and requests use.
 */
package com.alvoria.phone.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.model.Result;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;

import call.manager.CallManager;
import app.callback.ResultCallback;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.crypto.Md5Util;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlHandler {
  private static final String TAG = "a0";
  /**
   * Raw input from the constructor, classified by checkInputType and join.
   */
  private String target;
  /**
   * Built on first use and then reused, so its length filter and dismiss listener are set up once.
   */
  private NormalDialog passwordDialog;
  /**
   * Default media choices, read from storage at each join and used for direct calls.
   */
  private boolean audioDefault;
  private boolean videoDefault;
  /**
   * Conference chosen by the last fetch; checkPassword joins this one, and the password dialog
   * checks its id.
   */
  private ConfInfo confInfo;
  /**
   * Set by join; dialogs, toasts and started screens use it, so they depend on join having run.
   */
  private Activity activity;
  /**
   * Filled as a side effect by parseConfUrl, parseConfId or parsePeriodicUrl and read by join's
   * fetch calls.
   */
  private String confId;
  /**
   * Plain-text password from the link's pwd parameter or from the dialog; it is hashed only when
   * sent for checking and is passed in plain form to the conference info screen.
   */
  private String password;

  public UrlHandler(String target) {
    this.target = target;
  }

  private void startLoginActivity() {
    Intent intent = new Intent(activity, LoginActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 保存数据后启动注册登录
   */
  private void relayJoinAndLogin(View view, Dialog dialog) {
    // Closes the dialog, then stores the conference under a join-meeting task through
    // RelayTaskHandler before opening the login screen.
    dialog.dismiss();
    Intent intent = new Intent();
    intent.putExtra("relay_task_type", "join_meeting");
    intent.putExtra("relay_task_data", confInfo);
    RelayTaskHandler.stash(intent);
    startLoginActivity();
  }

  /**
   * With a bound session the call starts at once with the stored defaults; otherwise the loading
   * dialog is stopped and a name prompt collects a display name first.
   */
  private void makeCall(String target) {
    boolean audioFirst = audioDefault;
    boolean videoFirst = videoDefault;
    if (UserSession.isEcmBound()) { // 已登录，直接呼叫
      makeCmCall(target, null, audioDefault, videoDefault);
    } else { // 未登录需要填写呼叫人昵称
      LoadingProgressDialog.stopLoading();
      showCallerNameDialog(target, audioFirst, videoFirst);
    }
  }

  private void makeCmCall(String target, String displayName, boolean audio, boolean video) {
    // The bridge flag comes from the stored p2p_type string matched against "Bridge" ignoring
    // case; a missing value gives false.
    boolean isBridge = "Bridge".equalsIgnoreCase(MmkvStore.getString("p2p_type", ""));
    OneCall call =
        new OneCall(new CallData(target, isBridge, new CallMedia(audio, video), displayName));
    // Both outcomes stop the loading dialog; errors also show their message.
    CallManager.getInstance()
        .makeCall(
            call,
            new ResultCallback<Void>() {
              @Override
              public void onError(UlinkError e) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(activity, e.errorMessage);
              }

              @Override
              public void onSuccess(Void aVoid) {
                LoadingProgressDialog.stopLoading();
              }
            });
  }

  private void startLivingActivity(String confId, String live_user) {
    Intent intent = new Intent(activity, LivingAcitivity.class);
    intent.putExtra("ulink_confid", confId);
    intent.putExtra("ulink_live_user", live_user);
    activity.startActivity(intent);
  }

  /**
   * Accepts only all-digit input and stores it as confId; "12345" qualifies, "123-45" does not.
   */
  private boolean parseConfId(String target) {
    if (isNumeric(target)) {
      confId = target;
      return true;
    }
    return false;
  }

  private boolean parsePeriodicUrl(String target) {
    Map<String, String> params = parseUrlParams(target);
    String confId = params.get("periodicId");
    String password = params.get("pwd");
    if (TextUtils.isEmpty(confId)) {
      return false;
    }
    this.confId = confId;
    this.password = password;
    return true;
  }

  /**
   * Works like parsePeriodicUrl but is keyed on the confId parameter; a missing pwd sets password
   * to null.
   */
  private boolean parseConfUrl(String target) {
    Map<String, String> params = parseUrlParams(target);
    String confId = params.get("confId");
    String password = params.get("pwd");
    if (TextUtils.isEmpty(confId)) {
      return false;
    }
    this.confId = confId;
    this.password = password;

    return true;
  }

  /**
   * checkInputType passes exactly one true flag: conference, live viewing, live check-in, or
   * other.
   */
  public interface JoinTypeCallback {

    void onJoinType(boolean isConference, boolean isLive, boolean isLiveWithRole, boolean isOther);
  }

  /**
   * Order matters: a live URL with a role parameter must be tested before the plain live check,
   * because it also passes that check. The conference checks store confId and password as a side
   * effect; empty or unmatched input reports other.
   */
  public void checkInputType(JoinTypeCallback callback) {
    if (!TextUtils.isEmpty(target)) {
      if (isLiveUrlWithRole(target)) { // 入流地址
        callback.onJoinType(false, false, true, false);
        return;
      }
      if (isLiveUrl(target)) { // 出流地址
        callback.onJoinType(false, true, false, false);
        return;
      }
      if (parseConfUrl(target) || parseConfId(target) || parsePeriodicUrl(target)) { // 会议
        callback.onJoinType(true, false, false, false);
        return;
      }
    }
    callback.onJoinType(false, false, false, true);
  }

  /**
   * Requests the conference list for a periodic id, picks one entry with pickLatestConf, and sends
   * it through the same login and password steps that join uses for a single conference; the
   * loading dialog spans the request.
   */
  private void fetchPeriodicConf(String periodicId) {
    String url = Config.getVmsUrl() + "/admin/conf/getPeriodicConf/" + periodicId + "/1";
    Type type = new TypeToken<Result<List<ConfInfo>>>() {}.getType();
    HttpClient2.getInstance()
        .url(url)
        .async(true)
        .tag("getPeriodicConf")
        .responseType(type)
        .parser(new TypedJsonParser<>())
        .get()
        .enqueue(
            new HttpCallback<Result<List<ConfInfo>>>() {

              @Override
              public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "查询中", "getPeriodicConf");
              }

              @Override
              public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
              }

              @Override
              public void onResponse(Result<List<ConfInfo>> result) {
                // Code 0 is success and any other code shows the server message. An empty or
                // missing list and a list with no entry in status 0 or 1 each get their own toast.
                if (result.getCode() == 0) {
                  if (result.getData() == null || result.getData().isEmpty()) {
                    ToastUtils.show(activity, "周期会议列表为空");
                    return;
                  }

                  confInfo = pickLatestConf(result.getData());
                  if (confInfo != null) {
                    // A conference that needs login or is limited to named participants stops here
                    // when no session is bound, and login is offered instead.
                    if ((confInfo.isNeedLogin() || confInfo.isDesignatedParticipants())
                        && !UserSession.isEcmBound()) {
                      showLoginRequiredDialog();
                      return;
                    }
                    checkPasswordIfNeeded(confInfo);
                  } else {
                    ToastUtils.show(activity, "未找到会议");
                  }
                } else {
                  ToastUtils.show(activity, result.getMessage());
                }
              }

              @Override
              public void onFailure(int code, String message) {
                ToastUtils.show(activity, message);
              }
            });
  }

  /**
   * Picks the earliest start among the entries that pass the status check (0 or 1). Example:
   * start times 300, 100 and 200, all with status 0, give 100. No such entry yields null.
   */
  private ConfInfo pickLatestConf(List<ConfInfo> confList) {
    ConfInfo latestConf = null;
    for (ConfInfo currentConf : confList) {
      if (currentConf.getStatus() != 0 && currentConf.getStatus() != 1) {
        continue;
      }
      // The comparison is strict, so among equal start times the entry seen first in the list is
      // kept.
      if (latestConf == null
          || (latestConf.getStartTime() > currentConf.getStartTime()
              && (currentConf.getStatus() == 0 || currentConf.getStatus() == 1))) {
        latestConf = currentConf;
      }
    }
    return latestConf;
  }

  /**
   * Confirm hands off to relayJoinAndLogin; cancel only closes the dialog.
   */
  private void showLoginRequiredDialog() {
    new NormalDialog(activity)
        .setTitle("提示")
        .setContent("当前会议需要登录后入会，请先登录")
        .setYesOnclickListener(activity.getString(R.string.dialog_confirm), this::relayJoinAndLogin)
        .setNoOnclickListener(activity.getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss())
        .show();
  }

  /**
   * Any parsed response goes to onSuccess whatever its code, so the caller checks the code;
   * transport failures become a UlinkError carrying the failure code and message.
   */
  private void fetchConfInfo(String confId, ResultCallback<Result<ConfInfo>> callback) {
    String url = Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId;
    Type type = new TypeToken<Result<ConfInfo>>() {}.getType();
    HttpClient2.getInstance()
        .url(url)
        .tag("queryConfInfo")
        .responseType(type)
        .parser(new TypedJsonParser<>())
        .async(true)
        .get()
        .enqueue(
            new HttpCallback<Result<ConfInfo>>() {
              @Override
              public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(
                    activity, activity.getString(R.string.loading));
              }

              @Override
              public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
              }

              @Override
              public void onResponse(Result<ConfInfo> result) {
                if (callback != null) {
                  callback.onSuccess(result);
                }
              }

              @Override
              public void onFailure(int code, String message) {
                if (callback != null) {
                  callback.onError(new UlinkError(code, message));
                }
              }
            });
  }

  /**
   * On confirm the whole link is opened with ACTION_VIEW, so another app handles it.
   */
  private void showLiveCheckInDialog(final String url) {
    new NormalDialog(activity)
        .setTitle(activity.getString(R.string.prompt))
        .setContent(activity.getString(R.string.live_check_in_tips))
        .setYesOnclickListener(
            activity.getString(R.string.dialog_confirm),
            new NormalDialog.YesClickListener() {
              @Override
              public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
              }
            })
        .setNoOnclickListener(
            activity.getString(R.string.dialog_cancel),
            new NormalDialog.NoClickListener() {
              @Override
              public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
              }
            })
        .show();
  }

  /**
   * The dialog is dismissed before the name is read, so an empty name only shows a toast and the
   * user must start again. A filled-in name shows loading and places the call with that name and
   * the given media flags.
   */
  private void showCallerNameDialog(final String target, boolean audio, boolean video) {
    new NormalDialog(activity)
        .setTitle(activity.getString(R.string.prompt))
        .setContent(R.layout.dialog_caller_name)
        .setYesOnclickListener(
            activity.getString(R.string.confirm),
            new NormalDialog.YesClickListener() {
              @Override
              public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                final EditText etDisplayName = dialog.findViewById(R.id.et_displayname);
                if (etDisplayName.getText().toString().isEmpty()) {
                  ToastUtils.show(activity, "不能为空");
                } else {
                  LoadingProgressDialog.showLoading(
                      activity, activity.getString(R.string.loading), "makeCMCall");
                  makeCmCall(target, etDisplayName.getText().toString(), audio, video);
                }
              }
            })
        .setNoOnclickListener(
            activity.getString(R.string.cancel),
            new NormalDialog.NoClickListener() {
              @Override
              public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                KeyboardUtil.hideKeyboard(activity);
              }
            })
        .show();
  }

  private void showPasswordDialog() {
    if (passwordDialog == null) {
      passwordDialog =
          new NormalDialog(activity)
              .setTitle(activity.getString(R.string.title_password))
              .setContent(R.layout.dialog_password)
              .setLimitWidth(true)
              .setOnCreateListener(
                  new NormalDialog.OnCreateListener() {
                    @Override
                    public void onDialogCreated(View contentView, Dialog dialog) {
                      // A stored length of 0 or less leaves the field unlimited; a stored 6 caps
                      // input at six characters.
                      int length = MmkvStore.getInt("pwd_length", 0);
                      if (length > 0) {
                        EditText etPassword = contentView.findViewById(R.id.et_password);
                        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                      }
                    }
                  })
              .setYesOnclickListener(
                  activity.getString(R.string.confirm),
                  new NormalDialog.YesClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                      EditText etPassword = dialog.findViewById(R.id.et_password);
                      // Kept in the field so a later conference info screen receives the typed
                      // password.
                      password = etPassword.getText().toString();
                      if (password.isEmpty()) {
                        ToastUtils.show(
                            activity, activity.getString(R.string.password_not_be_empty));
                      } else {
                        // confInfo is already set here, because only checkPasswordIfNeeded opens
                        // this dialog and it runs after confInfo is assigned.
                        checkPassword(confInfo.getId(), Md5Util.md5(password));
                      }
                    }
                  })
              .setNoOnclickListener(
                  activity.getString(R.string.cancel),
                  new NormalDialog.NoClickListener() {

                    @Override
                    public void onClick(View view, Dialog dialog) {
                      dialog.dismiss();
                    }
                  })
              .setOnDialogDismissListener(
                  new DialogInterface.OnDismissListener() {

                    // Clearing the field on every dismiss keeps the reused dialog from showing the
                    // last entry.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      ((EditText) passwordDialog.findViewById(R.id.et_password)).setText("");
                    }
                  });
    }
    passwordDialog.show();
  }

  /**
   * Passes the conference number, id, stored password and the conference itself as extras.
   */
  private void startConfInfoActivity(ConfInfo confInfo) {
    Intent intent = new Intent(activity, ConfInfoActivity.class);
    intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
    intent.putExtra("ulink_confid", confInfo.getId());
    intent.putExtra("ulink_meeting_passowrd", password);
    intent.putExtra("ConfInfo", confInfo);
    activity.startActivity(intent);
  }

  /**
   * Sends the MD5 hash of the password in the URL path, with the stored token as the Authorization
   * header.
   */
  private void checkPassword(String confId, String pwd) {
    HttpClient2.getInstance()
        .url(Config.getVmsUrl() + "/admin/api/v2/conference/checkPwd/" + confId + "/" + pwd)
        .header("Authorization", Config.getVmsToken())
        .tag("checkPassword")
        .async(true)
        .responseClass(Result.class)
        .parser(new TypedJsonParser<>())
        .get()
        .enqueue(
            new HttpCallback<Result>() {
              @Override
              public void onFailure(int code, String message) {
                ToastUtils.show(activity, message);
              }

              @Override
              public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
              }

              @Override
              public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(
                    activity, activity.getString(R.string.check_password), "checkPassword");
              }

              @Override
              public void onResponse(Result result) {
                // The dialog closes on any response; code 9000 marks a wrong password and shows
                // the server message, while every other code joins the conference held in
                // confInfo.
                if (passwordDialog != null) {
                  passwordDialog.dismiss();
                }
                // 9000：密码校验未通过
                if (result.getCode() == 9000) {
                  ToastUtils.show(activity, result.getMessage());
                } else {
                  joinConf(confInfo);
                }
              }
            });
  }

  private void joinConf(ConfInfo confInfo) {
    if (confInfo != null) {
      LogUtils.logDebug(TAG, "收到meetingInfo: " + confInfo);

      // Only lifecycle values 0, 1, 10, 101 and 102 open the info screen; other values fall
      // through with no message.
      int lifecycle = confInfo.getLifecycle();
      switch (lifecycle) {
        case 0:
        case 1:
        case 10:
        case 101:
        case 102:
          LoadingProgressDialog.stopLoading();
          startConfInfoActivity(confInfo);
          break;
      }
    } else {
      ToastUtils.show(activity, activity.getString(R.string.conf_info_empty));
    }
  }

  private void checkPasswordIfNeeded(ConfInfo confInfo) {
    LogUtils.logDebug(TAG, "handleConfPassword");
    // With no pin the user joins directly; a pin with no known password opens the dialog; a
    // password taken from the link is checked with the server without asking.
    if (TextUtils.isEmpty(confInfo.getPin())) {
      joinConf(confInfo);
    } else if (TextUtils.isEmpty(password)) {
      showPasswordDialog();
    } else {
      checkPassword(confInfo.getId(), Md5Util.md5(password)); // 有密码，校验密码有效性
    }
  }

  private boolean isLiveUrlWithRole(String target) {
    return isLiveUrl(target) && parseUrlParams(target).containsKey("role");
  }

  /**
   * Each '#' is replaced with a NUL character, so it no longer starts a fragment and the text
   * after it stays in the query. Pairs without a value are skipped, a later duplicate key
   * overwrites an earlier one, values are not URL-decoded, and for "a=b=c" only "b" is kept. A
   * malformed URL yields an empty map.
   */
  private Map<String, String> parseUrlParams(String target) {
    Map<String, String> params = new HashMap<>();
    try {
      URL url = new URL(target.replace('#', (char) 0));
      String query = url.getQuery();
      if (!TextUtils.isEmpty(query)) {
        String[] split = query.split("&");
        for (String keyValue : split) {
          String[] split2 = keyValue.split("=");
          if (split2.length > 1) {
            params.put(split2[0], split2[1]);
          }
        }
      }
    } catch (MalformedURLException e) {
    }

    return params;
  }

  /**
   * Any http, https, ftp or rtmp URL whose text contains "live" anywhere counts, including in the
   * host or the query.
   */
  private boolean isLiveUrl(String target) {
    return isHttpUrl(target) && target.contains("live");
  }

  private boolean isHttpUrl(String target) {
    // After trimming, the first character after the scheme may not be whitespace, '/', '$', '.',
    // '?' or '#', and at least one more character must follow, with no whitespace after it.
    Pattern regex = Pattern.compile("^(https?|ftp|rtmp)://[^\\s/$.?#].[^\\s]*$");
    Matcher matcher = regex.matcher(target.trim());
    return matcher.matches();
  }

  private boolean isNumeric(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    for (int i = 0; i < str.length(); i++) {
      // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic ones.
      if (!Character.isDigit(str.charAt(i))) { // 判断是否为数字
        return false;
      }
    }
    return true;
  }

  /**
   * Branches are tried in the same order as checkInputType: live check-in, live viewing,
   * conference link or number, then periodic link; empty or unmatched input does nothing.
   */
  public void join(final Activity _activity) {
    this.activity = _activity;
    audioDefault = MmkvStore.getBoolean("sp_audio_default", false);
    videoDefault = MmkvStore.getBoolean("sp_video_default", false);
    if (!TextUtils.isEmpty(target)) {
      if (isLiveUrlWithRole(target)) { // 入流地址
        showLiveCheckInDialog(target);
      } else if (isLiveUrl(target)) { // 出流地址
        Map<String, String> params = parseUrlParams(target);
        String confId = params.get("confId");
        String user = params.get("user");
        LogUtils.logDebug(TAG, "链接中提取出的confId=" + confId + ", user=" + user);
        startLivingActivity(confId, user);
      } else if (parseConfUrl(target) || parseConfId(target)) { // 会议
        fetchConfInfo(
            confId,
            new ResultCallback<Result<ConfInfo>>() {
              @Override
              public void onSuccess(Result<ConfInfo> result) {
                if (result.getCode() == 0) {
                  confInfo = result.getData();
                  if (confInfo == null) {
                    // A successful reply without a conference turns all-digit input into a direct
                    // call to that number; a link gets a not-found toast instead.
                    if (isNumeric(target)) {
                      makeCall(confId);
                    } else {
                      ToastUtils.show(activity, "会议不存在");
                    }
                  } else {
                    if ((confInfo.isNeedLogin() || confInfo.isDesignatedParticipants())
                        && !UserSession.isEcmBound()) {
                      showLoginRequiredDialog();
                      return;
                    }
                    checkPasswordIfNeeded(confInfo);
                  }
                } else {
                  ToastUtils.show(activity, result.getMessage());
                }
              }

              @Override
              public void onError(UlinkError error) {
                ToastUtils.show(activity, error.errorMessage);
              }
            });
      } else if (parsePeriodicUrl(target)) { // 周期会议
        fetchPeriodicConf(confId);
      }
    }
  }
}
