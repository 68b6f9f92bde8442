/*
 * Shows one conference's details and lets the user act on it: join by call or by conference
 * screen, watch live, start early, edit, close or cancel, and copy its number, link, QR code or a
 * full text summary. initData binds the conference passed in the intent straight away, then
 * replaces it with the server's copy from getConfInfo. Pushes in onSubscribe and the return from
 * the edit form fetch it again through rebind. Every fetch ends in bindConfInfo, which fills the
 * views, sets the join and live permission flags, reacts to the status (0, 1, 10 or 2) and calls
 * updateButtons. The shared fields confInfo, templates and configOptions feed the settings screen
 * and choose which meeting screen a join opens.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;
import api.model.Tenant;
import api.model.UserInvite;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import call.manager.CallManager;
import app.callback.ResultCallback;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;
import sip.rtc.FastPermissions;

import com.alvoria.phone.adapter.SimpleTextAdapter;
import com.alvoria.phone.fragment.VideoBackgroundSelectorFragment;
import com.alvoria.phone.model.ConfInviteModel;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.utils.ConferenceTypeUtil;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ecm.EcmClient;
import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.SubscribeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * Layout views are injected by ButterKnife, and the click and switch handlers are wired by its
 * annotations. For the two join switches, checked means the user joins muted.
 */
public class ConfInfoActivity extends BaseHeadActivity {

	@BindView(R.id.switch_auto_video)
	SwitchCompat scAutoVideo;
	@BindView(R.id.switch_auto_audio)
	SwitchCompat scAutoAudio;
	@BindView(R.id.view_divider_shadow)
	View dividerShadowView;
	@BindView(R.id.virtual_background_views)
	Group virtualBackgroundViews;
	@BindView(R.id.tv_meeting_name)
	TextView tvMeetingName;
	@BindView(R.id.tv_booking_user)
	TextView tvBookingUser;
	@BindView(R.id.tv_meeting_type)
	TextView tvMeetingType;
	@BindView(R.id.tv_meeting_number)
	TextView tvMeetingNumber;
	@BindView(R.id.tv_meeting_start)
	TextView tvMeetingStart;
	@BindView(R.id.tv_meeting_end)
	TextView tvMeetingEnd;
	@BindView(R.id.tv_meeting_password)
	TextView tvMeetingPassword;
	@BindView(R.id.tv_meeting_countdown)
	TextView tvMeetingCountdown;
	@BindView(R.id.tv_meeting_status)
	TextView tvMeetingStatus;
	@BindView(R.id.tv_meeting_account)
	TextView tvMeetingAccount;
	@BindView(R.id.rl_meeting_number)
	RelativeLayout rlMeetingNumber;
	@BindView(R.id.rl_tencent_meeting_number)
	RelativeLayout rlTencentMeetingNumber;
	@BindView(R.id.tv_tencent_meeting_number)
	TextView tvTencentMeetingNumber;
	@BindView(R.id.rl_meeting_password)
	RelativeLayout rlMeetingPassword;
	@BindView(R.id.rl_meeting_countdown)
	RelativeLayout rlMeetingCountDown;
	@BindView(R.id.rl_meeting_settings)
	RelativeLayout rlMeetingSettings;
	@BindView(R.id.cl_meeting_account)
	ConstraintLayout clMeetingAccount;
	@BindView(R.id.rv_rooms)
	RecyclerView rvRooms;
	@BindView(R.id.rv_users)
	RecyclerView rvUsers;
	@BindView(R.id.tv_rooms_none)
	TextView tvRoomsNone;
	@BindView(R.id.tv_users_none)
	TextView tvUsersNone;
	@BindView(R.id.btn_start)
	Button btnStart;
	@BindView(R.id.btn_living)
	Button btnLiving;
	@BindView(R.id.btn_join_meeting)
	Button btnJoinMeeting;
	@BindView(R.id.cl_copy)
	ConstraintLayout clCopy;
	@BindView(R.id.iv_copy_qrcode)
	ImageView ivCopyQrcode;
	@BindView(R.id.tv_copy_qrcode)
	TextView tvCopyQrcode;
	@BindView(R.id.iv_copy_url)
	ImageView ivCopyUrl;
	@BindView(R.id.tv_copy_url)
	TextView tvCopyUrl;
	@BindView(R.id.tv_join_audio_mute_title)
	TextView tvJoinAudioMuteTitle;
	@BindView(R.id.tv_join_video_mute_title)
	TextView tvJoinVideoMuteTitle;
	/**
	 * Prompt offered once when a meeting the user is viewing moves from not started to started. It
	 * is built lazily and reused.
	 */
	private NormalDialog normalDialog;
	/**
	 * Bottom menu with edit, close and cancel. It is created on first open, and bindConfInfo
	 * refreshes its items while it is showing.
	 */
	private BottomDialog bottomDialog;
	/**
	 * Latest conference bound to the screen. It comes from the intent, saved state or a server
	 * refresh, and most handlers read it without a null check.
	 */
	private ConfInfo confInfo;
	/**
	 * Settings templates keyed by the codes from getTemplateKeys. loadTemplates fills it and
	 * isTemplatesLoaded compares its size to the key count.
	 */
	private HashMap<String, Template> templates;
	/**
	 * Option lists returned by loadConfigOptions, keyed by template code. They are complete when
	 * the map's size equals the number of template keys.
	 */
	private HashMap<String, ArrayList<ConfigOption>> configOptions;
	/**
	 * PIN passed to the meeting screens. showPassword sets it to "" when the conference has no
	 * PIN.
	 */
	private String meetingPassword;
	private CountDownTimer countDownTimer;
	/**
	 * Set from getJoinConfAuthType() == 1 and getJoinLiveAuthType() == 1 on every bind. They gate
	 * the join controls, the copied links and the entry prompt.
	 */
	private boolean joinConfAuth;
	private boolean joinLiveAuth;
	/**
	 * -1 until a bind sees status 0, which sets it to 0. A later bind with status 1 turns it into
	 * 1 and offers the entry prompt, so the prompt appears only once, and only if this screen saw
	 * the meeting before it started.
	 */
	private int autoJoinState = -1;
	/**
	 * From the intent extra "auto_join_meeting". When true, a bind with status 1 joins without
	 * asking.
	 */
	private boolean autoJoinMeeting;
	/**
	 * Invite help text from getConfInvite with ${confNum} filled in. It stays null until a fetch
	 * returns content, and a non-null value is reused instead of fetching again.
	 */
	private String externalCallInfo;
	/**
	 * Tenant flag. When it is set, the account row is hidden and the account line is left out of
	 * the copied text.
	 */
	private boolean autoCloudRoom;

	/**
	 * Dials the meeting number as a call. The mute choices come from the two switches, and the
	 * bridge flag comes from the stored p2p type.
	 */
	private void startCall(String name) {
		OneCall call = new OneCall(new CallData(
				name,
				typeIsBridge(),
				new CallMedia(
						isAudioMuted(),
						isVideoMuted()
				),
				null
		));
		// Both outcomes close any loading dialog. Only a failure shows the error message.
		CallManager.getInstance().makeCall(call, new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
				LoadingProgressDialog.stopLoading();
			}
			@Override
			public void onError(UlinkError ulinkError) {
				LoadingProgressDialog.stopLoading();
				// Call failed
				ToastUtils.show(ConfInfoActivity.this, ulinkError.errorMessage);
			}
		});
	}

	@OnCheckedChanged(R.id.switch_auto_video)
	public void enableVideo(CompoundButton compoundButton, boolean checked) {
		// The virtual-background row is shown only when video is chosen and the status is neither
		// 2 nor 10. Bound switches can fire while restoring state, so confInfo must already be set
		// by then.
		virtualBackgroundViews.setVisibility(
				confInfo.getStatus() != 2
						&& confInfo.getStatus() != 10 ? checked ? View.VISIBLE : View.GONE : View.GONE);
	}

	private boolean isAudioMuted() {
		return scAutoAudio.isChecked();
	}

	private boolean isVideoMuted() {
		return scAutoVideo.isChecked();
	}

	private boolean typeIsBridge() {
		// Compares ignoring case, so "bridge" and "BRIDGE" both count. When no value is stored,
		// the default "" gives false.
		return "Bridge".equalsIgnoreCase(MmkvStore.getString("p2p_type", ""));
	}

	/**
	 * Reads the tenant's automatic cloud-room setting, keeps it in memory and in MmkvStore, and
	 * shows or hides the account row to match. Errors are ignored, so autoCloudRoom keeps its
	 * previous value.
	 */
	private void getTenant(String tenant) {
		HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getTenant/" + tenant)
				.tag("getTenant")
				.header("Authorization",  Config.getVmsToken())
				.responseType(new TypeToken<Result<Tenant>>(){}.getType())
				.parser(new TypedJsonParser<Result<Tenant>>())
				.authenticated(true).build().execute(new HttpCallback<Result<Tenant>>() {
					@Override
					public void onError(int code, String msg) {}
					@Override
					public void onSuccess(Result<Tenant> tenantResult) {
						if (tenantResult.getData() != null) {
							// The server sends this flag as an int, and only 1 counts as on.
							autoCloudRoom = tenantResult.getData().isAutoCloudRoom() == 1;
							MmkvStore.putBoolean("auto_cloud_room", autoCloudRoom);
							if (clMeetingAccount != null) {
								clMeetingAccount.setVisibility(autoCloudRoom ? View.GONE : View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Shows only the menu items allowed for the current status, and only when the current user
	 * booked the meeting. Status 0 allows edit and cancel, status 1 allows edit and close, and
	 * every other status hides all three.
	 */
	private void updateMoreMenuItems() {
		boolean isBookedMe = UserSession.isBookedByMe(confInfo);
		if ((confInfo.getStatus() == 0
		|| confInfo.getStatus() == 1)
		&& isBookedMe) {
			// 预订, 修改
			bottomDialog.showItem(R.id.tv_update_meeting, true);
		} else {
			bottomDialog.showItem(R.id.tv_update_meeting, false);
		}
		if (confInfo.getStatus() == 1 && isBookedMe) {
			// 结束
			bottomDialog.showItem(R.id.tv_close_meeting, true);
		} else {
			bottomDialog.showItem(R.id.tv_close_meeting, false);
		}
		if (confInfo.getStatus() == 0 && isBookedMe) {
			// 取消
			bottomDialog.showItem(R.id.tv_cancel_meeting, true);
		} else {
			bottomDialog.showItem(R.id.tv_cancel_meeting, false);
		}
	}

	/**
	 * Fetches one conference by id under the tag "queryConfInfo", with a loading dialog for the
	 * length of the request. Cancelling the dialog finishes the whole screen. Results and HTTP
	 * errors go to the callback, which may be null.
	 */
	private void getConfInfo(String id, final ResultCallback<Result<ConfInfo>> callback) {
		HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + id)
				.tag("queryConfInfo")
				.header("Authorization",  Config.getVmsToken())
				.responseType(new TypeToken<Result<ConfInfo>>(){}.getType())
				.parser(new TypedJsonParser<Result<ConfInfo>>())
				.authenticated(true).build().execute(new HttpCallback<Result<ConfInfo>>() {
					@Override
					public void onError(int code, String msg) {
						if (callback != null)
							callback.onError(new UlinkError(code, msg));
					}

					@Override
					public void onFinish() {
						// onFinish closes the dialog on both the success path and the error path,
						// so the callers do not close it.
						super.onFinish();
						LoadingProgressDialog.stopLoading();
					}

					@Override
					public void onStart() {
						super.onStart();
						LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.loading),
								"queryConfInfo", new LoadingProgressDialog.TagCancelListener() {
							@Override
							public void onTagCancel(String tag) {
								finish();
							}
						});
					}

					@Override
					public void onSuccess(Result<ConfInfo> confInfoResult) {
						if (callback != null) {
							callback.onSuccess(confInfoResult);
						}
					}
				});
	}

	/**
	 * Builds the menu on first use, then refreshes its items each time, so they match the latest
	 * status.
	 */
	private void showMoreDialog() {
		if (bottomDialog == null) {
			bottomDialog = new BottomDialog(this, R.layout.dialog_meeting_modify);
			bottomDialog.setOnItemClickListener((view, s) -> onMoreItemClick(view, s));
		}
		updateMoreMenuItems();
		bottomDialog.show();
	}

	private void showEnterMeetingDialog() {
		if (normalDialog == null) {
			normalDialog = new NormalDialog(this)
					.setTitle(getString(R.string.prompt))
					.setContent(getString(R.string.meeting_started_enter))
					.setYesOnclickListener(getString(R.string.dialog_confirm), (view, dialog) -> onEnterConfirm(view, dialog))
					.setNoOnclickListener(getString(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss());
		}
		normalDialog.show();
	}

	/**
	 * Central point where every fetched or restored conference is applied. It replaces confInfo,
	 * recomputes the permission flags and then updates the menu, the password, the templates, the
	 * details, the status handling and the buttons, in that order.
	 */
	private void bindConfInfo(ConfInfo info) {
		// A response can arrive after the screen is closing, so views are not touched then.
		if (isDestroyed() || isFinishing()) {
			return;
		}

		// A refresh without sub-conferences keeps the list from the previous confInfo. Without it,
		// the second meeting number, its join URL and its template would vanish on a partial
		// answer.
		if (info.getSubConferenceList() == null || info.getSubConferenceList().isEmpty()) {
			info.setSubConferenceList(confInfo.getSubConferenceList());
		}
		this.confInfo = info;
		joinConfAuth = confInfo.getJoinConfAuthType() == 1;
		joinLiveAuth = confInfo.getJoinLiveAuthType() == 1;

		LogUtils.logDebug(ConfInfoActivity.class.getSimpleName(),
				"startTime=" + info.getStartTime() +
						", realStartTime=" + info.getRealStartTime() +
						", endTime=" + info.getEndTime() +
						", realEndTime=" + info.getRealEndTime());
		// The menu contents depend on the new status, so an open menu is refreshed in place.
		if (bottomDialog != null && bottomDialog.isShowing()) {
			updateMoreMenuItems();
		}
		showPassword(info.getPin());

		// Templates are re-read on every bind, and the same keys overwrite their earlier entries.
		loadTemplates(info);
		// A cancelled meeting (status 2) keeps the details already shown and skips this block.
		if (info.getStatus() != 2) {
			String allConferenceType = info.getAllConferenceType();
			tvMeetingName.setText(info.getDescription());
			tvBookingUser.setText(info.getBookingUserName());
			tvMeetingAccount.setText(TextUtils.isEmpty(info.getCloudRoomName()) ? getString(R.string.nothing) : info.getCloudRoomName());
			// For these conference types the account row is hidden. The row is never shown again
			// in this method, so a later bind does not bring it back.
			if ("1".equals(allConferenceType)
					|| "6".equals(allConferenceType)
					|| "8".equals(allConferenceType)
					|| "1-8".equals(allConferenceType)) {
				clMeetingAccount.setVisibility(View.GONE);
			}
			// Only types containing "8" have a sub-conference of type "8". Its meeting code fills
			// the second number row, which is then made visible.
			if ("8".equals(allConferenceType) || "1-8".equals(allConferenceType) || "3-8".equals(allConferenceType)) {
				for (ConfInfo.SubConf subConf : info.getSubConferenceList()) {
					if ("8".equals(subConf.getSubConferenceType())) {
						tvTencentMeetingNumber.setText(TextUtils.isEmpty(subConf.getMeetingCode()) ? getString(R.string.nothing) : subConf.getMeetingCode());
						rlTencentMeetingNumber.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			if ("8".equals(allConferenceType) || "6".equals(allConferenceType)) {
				rlMeetingNumber.setVisibility(View.GONE);
			}
			if ("6".equals(allConferenceType)) {
				rlMeetingPassword.setVisibility(View.GONE);
			}
			tvMeetingNumber.setText(TextUtils.isEmpty(info.getConfNum()) ? getString(R.string.nothing) : info.getConfNum());
			tvMeetingType.setText(ConferenceTypeUtil.getTypeName(info.getAllConferenceType()));
			// 实际开始时间可能为0
			long realStartTime = info.getRealStartTime();
			// The server can send 0 for the real times before the meeting starts or ends, so the
			// scheduled time is shown then. For example, realStartTime 0 shows getStartTime().
			tvMeetingStart.setText(DateUtils.format(realStartTime > 0 ? info.getRealStartTime() : info.getStartTime(), "yyyy-MM-dd HH:mm"));
			long realEndTime = info.getRealEndTime();
			tvMeetingEnd.setText(DateUtils.format(realEndTime > 0 ? info.getRealEndTime() : info.getEndTime(), "yyyy-MM-dd HH:mm"));

			bindRoomParticipants(info.getParticipants());
			bindUserParticipants(info.getParticipants());
		}

		// Status 0 is not started, 1 is in progress, 10 is over and 2 is cancelled, as the case
		// comments say. Any other value only falls through to updateButtons.
		switch (info.getStatus()) {
			case 0:
				// 会议未开始
				autoJoinState = 0;
				tvMeetingStatus.setText(R.string.meeting_not_started);
				// A start time already in the past gives 0, so the countdown row stays hidden.
				long countDownTime = getCountDownTime(info);
				LogUtils.logDebug(ConfInfoActivity.class.getSimpleName(), "countDownTime:" + countDownTime);
				if (countDownTime > 0) {
					rlMeetingCountDown.setVisibility(View.VISIBLE);
					startCountDown(countDownTime);
				} else {
					rlMeetingCountDown.setVisibility(View.GONE);
				}
				break;
			case 1:
				// 会议中
				tvMeetingStatus.setText(R.string.meeting_started);
				rlMeetingCountDown.setVisibility(View.GONE);
				// An automatic join skips the prompt. Without it, the prompt needs a non-"6" type,
				// a status 0 seen earlier and join permission.
				if (autoJoinMeeting) {
					LogUtils.logInfo(ConfInfoActivity.class.getSimpleName(), "autoJoinMeeting startConferenceActivity");
					joinConference();
				} else {
					if (!"6".equals(info.getAllConferenceType())
							&& autoJoinState == 0) {
						autoJoinState = 1;
						if (joinConfAuth)
							showEnterMeetingDialog();
					}
				}
				break;
			case 10:
				// 会议已结束
				hideRightButton();
				// For a finished or cancelled meeting, the push subscription that initData added
				// for non-participants is dropped, and the countdown is stopped.
				leaveConference();
				cancelCountDown();
				rlMeetingCountDown.setVisibility(View.GONE);
				tvMeetingStatus.setText(R.string.meeting_over);
				break;
			case 2:
				// 会议被取消
				hideRightButton();
				leaveConference();
				cancelCountDown();
				rlMeetingCountDown.setVisibility(View.GONE);
				tvMeetingStatus.setText(R.string.meeting_cancel);
				break;
		}

		updateButtons(info);
	}

	/**
	 * For every type except "6", the settings row is shown and up to two templates are stored: the
	 * main one from parametersConfig and one from the first sub-conference.
	 */
	private void loadTemplates(ConfInfo info) {
		if (!"6".equals(info.getAllConferenceType())) {
			rlMeetingSettings.setVisibility(View.VISIBLE);
			String[] templateKeys = getTemplateKeys();
			if (!TextUtils.isEmpty(info.getParametersConfig())
					&& templateKeys.length > 0) {
				// The main template is stored only when parametersConfig is non-empty, and the
				// sub-conference template only when a sub-conference exists. Otherwise
				// isTemplatesLoaded stays false and ensureConfigLoaded reports incomplete settings.
				templates.put(templateKeys[0], new Template(info.getFkTemplateConfig(), "",
						templateKeys[0], info.getParametersConfig()));
			}
			if (info.getSubConferenceList() != null && info.getSubConferenceList().size() > 0
					&& templateKeys.length > 1) {
				ConfInfo.SubConf subConf = info.getSubConferenceList().get(0);
				String key = templateKeys[1];
				// If the two keys were ever equal, the sub template would go under key + "copy" so
				// it does not replace the main one. It still counts toward the size checked by
				// isTemplatesLoaded.
				templates.put(
						key.equals(templateKeys[0]) ? (key + "copy") : key,
						new Template(
								subConf.getSubConfConfigTemplateId(),
								"", key,
								subConf.getSubConfConfig()
						)
				);
			}
		} else {
			rlMeetingSettings.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the action buttons and join switches for the status. This runs after the status
	 * handling in bindConfInfo, so it has the final say for these views.
	 */
	private void updateButtons(ConfInfo info) {
		// Type "6" has no join link, so the QR code and URL copy actions are hidden.
		if ("6".equals(info.getAllConferenceType())) {
			ivCopyQrcode.setVisibility(View.GONE);
			tvCopyQrcode.setVisibility(View.GONE);
			ivCopyUrl.setVisibility(View.GONE);
			tvCopyUrl.setVisibility(View.GONE);
		}

		switch (info.getStatus()) {
			case 0:
				btnLiving.setVisibility(View.GONE);
				btnJoinMeeting.setVisibility(View.GONE);
				// Early start needs the start to be less than 900000 ms (15 minutes) away and a
				// lifecycle holding at most one conference, so recurring series cannot start
				// early. For example, 10 minutes away with a single conference qualifies.
				long countDownTime = getCountDownTime(info);
				// 开会前15分钟内且非周期会议时才可提前开始
				if (countDownTime < 1000 * 60 * 15 &&
						(info.getLifcyleData() == null ||
						info.getLifcyleData().getData() == null ||
						info.getLifcyleData().getData().size() <= 0 ||
						info.getLifcyleData().getData().get(0).getConferences() == null ||
						info.getLifcyleData().getData().get(0).getConferences().size() <= 1)) {
					if (UserSession.isBookedByMe(info)) {
						btnStart.setVisibility(View.VISIBLE);
					}
				} else {
					btnStart.setVisibility(View.GONE);
				}
				if (joinConfAuth) {
					tvJoinAudioMuteTitle.setVisibility(View.VISIBLE);
					tvJoinVideoMuteTitle.setVisibility(View.VISIBLE);
					scAutoAudio.setVisibility(View.VISIBLE);
					scAutoVideo.setVisibility(View.VISIBLE);
					// The background row follows the video switch's current value, as in
					// enableVideo.
					virtualBackgroundViews.setVisibility(scAutoVideo.isChecked() ? View.VISIBLE : View.GONE);
				} else {
					tvJoinAudioMuteTitle.setVisibility(View.GONE);
					tvJoinVideoMuteTitle.setVisibility(View.GONE);
					scAutoAudio.setVisibility(View.GONE);
					scAutoVideo.setVisibility(View.GONE);
					virtualBackgroundViews.setVisibility(View.GONE);
				}
				break;

			case 1:
				rlMeetingCountDown.setVisibility(View.GONE);
				btnStart.setVisibility(View.GONE);

				// 是否可观看直播
				if (info.isLive() && joinLiveAuth) {
					btnLiving.setVisibility(View.VISIBLE);
				}

				// 是否可加入会议
				if (joinConfAuth) {
					// Type "6" hides the join button but still shows the mute switches when
					// joining is allowed.
					btnJoinMeeting.setVisibility("6".equals(info.getAllConferenceType()) ? View.GONE : View.VISIBLE);
					tvJoinAudioMuteTitle.setVisibility(View.VISIBLE);
					tvJoinVideoMuteTitle.setVisibility(View.VISIBLE);
					scAutoAudio.setVisibility(View.VISIBLE);
					scAutoVideo.setVisibility(View.VISIBLE);
					virtualBackgroundViews.setVisibility(scAutoVideo.isChecked() ? View.VISIBLE : View.GONE);
				} else {
					btnJoinMeeting.setVisibility(View.GONE);
					tvJoinAudioMuteTitle.setVisibility(View.GONE);
					tvJoinVideoMuteTitle.setVisibility(View.GONE);
					scAutoAudio.setVisibility(View.GONE);
					scAutoVideo.setVisibility(View.GONE);
					virtualBackgroundViews.setVisibility(View.GONE);
				}
				break;

			case 10:
			case 2:
				// 隐藏音频静音模式选择
				tvJoinAudioMuteTitle.setVisibility(View.GONE);
				tvJoinVideoMuteTitle.setVisibility(View.GONE);
				// 隐藏视频静音模式选择
				scAutoAudio.setVisibility(View.GONE);
				scAutoVideo.setVisibility(View.GONE);
				dividerShadowView.setVisibility(View.GONE);
				virtualBackgroundViews.setVisibility(View.GONE);
				// 隐藏直播按钮
				btnLiving.setVisibility(View.GONE);
				// 不存在开始会议
				btnStart.setVisibility(View.GONE);
				// 不可加入会议
				btnJoinMeeting.setVisibility(View.GONE);
				// 不用复制会议信息
				clCopy.setVisibility(View.GONE);
				break;

			default:
				break;
		}
		// These checks run after the switch on status. Type "2" always shows the join button, and
		// type "9" shows it when joining is allowed, whatever the status.
		if ("2".equals(info.getAllConferenceType()) || ("9".equals(info.getAllConferenceType()) && joinConfAuth)) {
			btnJoinMeeting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the PIN for the meeting screens and shows it. An empty or null PIN becomes "" and the
	 * no-password text.
	 */
	private void showPassword(String pin) {
		if (TextUtils.isEmpty(pin)) {
			meetingPassword = "";
			tvMeetingPassword.setText(R.string.no_password);
		} else {
			meetingPassword = pin;
			tvMeetingPassword.setText(pin);
		}
	}

	/**
	 * Edit opens the booking form for a result (request code 0, handled in onActivityResult).
	 * Close and cancel both send the same delete request.
	 */
	private void onMoreItemClick(View view, String msg) {
		switch (view.getId()) {
			case R.id.tv_update_meeting:
				bottomDialog.dismiss();
				Intent intent = new Intent(this, BookingAcitivity.class);
				intent.putExtra("confId", confInfo.getId());
				intent.putExtra("meetingType", confInfo.getAllConferenceType());
				startActivityForResult(intent, 0);
				break;

			case R.id.tv_close_meeting:
			case R.id.tv_cancel_meeting:
				bottomDialog.dismiss();
				deleteMeeting(confInfo.getId());
				break;

			case R.id.tv_meeting_modify_cancel:
				bottomDialog.dismiss();
				break;

			default:
				break;
		}
	}

	private void onEnterConfirm(View view, Dialog dialog) {
		dialog.dismiss();
		joinMeeting();
	}

	/**
	 * True if any template's JSON sets joinWaitingRoom. A template whose string does not parse is
	 * skipped, and an empty map gives false.
	 */
	private boolean hasWaitingRoom(Map<String, Template> templateMap) {
		for (Template template : templateMap.values()) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(template.getConfigstr());
				if (jsonObject.optBoolean("joinWaitingRoom", false)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True if any template restricts the meeting to named participants. It follows the same rules
	 * as hasWaitingRoom.
	 */
	private boolean hasDesignatedParticipants(Map<String, Template> templateMap) {
		for (Template template : templateMap.values()) {
			try {
				JSONObject jsonObject = new JSONObject(template.getConfigstr());
				if (jsonObject.optBoolean("designatedParticipants", false)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True if any template's defaultMode equals "SFU", ignoring case. A missing key reads as ""
	 * and so does not match.
	 */
	private boolean hasSfuMode(Map<String, Template> templateMap) {
		for (Template template : templateMap.values()) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(template.getConfigstr());
				if ("SFU".equalsIgnoreCase(jsonObject.optString("defaultMode"))) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Picks the meeting screen. The waiting room applies only to users who did not book the
	 * meeting. Anyone else goes to the SFU screen when a template asks for it, and otherwise to
	 * the standard conference screen.
	 */
	private void joinConference() {
		if (hasWaitingRoom(templates) && !UserSession.isBookedByMe(confInfo)) {
			enterWaitingRoom();
		} else {
			if (hasSfuMode(templates)) {
				enterSfuMeeting();
			} else {
				enterConferenceActivity();
			}
		}
	}

	/**
	 * Unsubscribes non-participants and opens the waiting room with the name, number, PIN, id and
	 * mute choices. The SFU flag is also passed, so the waiting room knows where to go next. This
	 * screen then finishes.
	 */
	private void enterWaitingRoom() {
		if (!UserSession.isParticipant(confInfo))
			EcmClient.getInstance().deleteConference(confInfo.getId());
		LoadingProgressDialog.stopLoading();
		Intent intent = new Intent(this, WaitingRoomActivity.class);
		intent.putExtra("ulink_name", UserSession.getUlinkName());
		intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
		intent.putExtra("ulink_meeting_passowrd", meetingPassword);
		intent.putExtra("ulink_confid", confInfo.getId());
		intent.putExtra("sp_audio_default", isAudioMuted());
		intent.putExtra("sp_video_default", isVideoMuted());
		intent.putExtra("sfu_mode", hasSfuMode(templates));
		startActivity(intent);
		finish();
	}

	/**
	 * Same hand-off as enterWaitingRoom, with the same extras except the SFU flag.
	 */
	private void enterSfuMeeting() {
		if (!UserSession.isParticipant(confInfo))
			EcmClient.getInstance().deleteConference(confInfo.getId());
		LoadingProgressDialog.stopLoading();
		Intent intent = new Intent(this, SFUMeetingActivity.class);
		intent.putExtra("ulink_name", UserSession.getUlinkName());
		intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
		intent.putExtra("ulink_meeting_passowrd", meetingPassword);
		intent.putExtra("ulink_confid", confInfo.getId());
		intent.putExtra("sp_audio_default", isAudioMuted());
		intent.putExtra("sp_video_default", isVideoMuted());
		startActivity(intent);
		finish();
	}

	/**
	 * Same hand-off as enterSfuMeeting, but to the standard conference screen.
	 */
	private void enterConferenceActivity() {
		if (!UserSession.isParticipant(confInfo)) {
			EcmClient.getInstance().deleteConference(confInfo.getId());
		}
		LoadingProgressDialog.stopLoading();
		Intent intent = new Intent(this, ConferenceActivity.class);
		intent.putExtra("ulink_name", UserSession.getUlinkName());
		intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
		intent.putExtra("ulink_meeting_passowrd", meetingPassword);
		intent.putExtra("ulink_confid", confInfo.getId());
		intent.putExtra("sp_audio_default", isAudioMuted());
		intent.putExtra("sp_video_default", isVideoMuted());
		startActivity(intent);
		finish();
	}

	/**
	 * Drops the push subscription only for non-participants, which matches the addConference call
	 * initData makes for them.
	 */
	private void leaveConference() {
		if (!UserSession.isParticipant(confInfo)) {
			EcmClient.getInstance().deleteConference(confInfo.getId());
		}
	}

	/**
	 * Safe to call repeatedly. The field is cleared, so a later startCountDown begins from
	 * nothing.
	 */
	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Milliseconds until the scheduled start, clamped at 0. For example, a start 5 s ago gives 0,
	 * not -5000.
	 */
	private long getCountDownTime(ConfInfo info) {
		return Math.max(0, info.getStartTime() - System.currentTimeMillis());
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds and leaves out the zero parts. For
	 * example, 90061000 gives 1 day, 1 hour, 1 minute, 1 second; 3600000 gives only 1 hour; under
	 * 1000 ms gives "".
	 */
	public String formatCountDownTime(long time) {
		String countDownSecond = getString(R.string.countdown_second);
		String countDownMinute = getString(R.string.countdown_minute);
		String countDownHour = getString(R.string.countdown_hour);
		String countDownDay = getString(R.string.countdown_day);

		long day = time / (24 * 60 * 60 * 1000);
		long hour = (time % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		long minutes = (time % (60 * 60 * 1000)) / (60 * 1000);
		long seconds = (time % (60 * 1000)) / 1000;

		StringBuilder countDownText = new StringBuilder();
		if (day > 0) {
			countDownText.append(day).append(countDownDay);
		}
		if (hour > 0) {
			countDownText.append(hour).append(countDownHour);
		}
		if (minutes > 0) {
			countDownText.append(minutes).append(countDownMinute);
		}
		if (seconds > 0) {
			countDownText.append(seconds).append(countDownSecond);
		}
		return countDownText.toString();
	}

	/**
	 * Any earlier timer is cancelled first, so repeated binds never leave two timers writing to
	 * the label. The timer ticks every second.
	 */
	private void startCountDown(long countDownTime) {
		cancelCountDown();
		countDownTimer = new CountDownTimer(countDownTime, 1000) {
			@Override
			public void onTick(long l) {
				tvMeetingCountdown.setText(formatCountDownTime(l));
			}

			@Override
			public void onFinish() {
				tvMeetingStatus.setText(R.string.meeting_started);
				rlMeetingCountDown.setVisibility(View.GONE);
				btnStart.setVisibility(View.GONE);
				// 不是直播加入会议
				if (!"6".equals(confInfo.getAllConferenceType()) && joinConfAuth) {
					btnJoinMeeting.setVisibility(View.VISIBLE);
				}
				cancel();
			}
		};
		countDownTimer.start();
	}

	/**
	 * Finishes the screen with a toast when no conference was passed in or restored. Callers still
	 * check for null, because the method returns normally.
	 */
	private void checkConfInfo(ConfInfo confInfo) {
		if (confInfo == null) {
			ToastUtils.show(this, "会议信息为空");
			finish();
		}
	}

	/**
	 * Sends a DELETE whose body is {"id":[conf]}. On code 0 the screen finishes, and any other
	 * code shows the server's message instead.
	 */
	private void deleteMeeting(String conf) {
		JSONObject jsonObject = new JSONObject();
		try {
			ArrayList<String> array = new ArrayList<>();
			array.add(conf);
			jsonObject.put("id", new JSONArray(array));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient2.delete()
				.url(Config.getVmsUrl() + "/admin/api/v2/conference")
				.tag("deleteMeeting")
				.body(jsonObject.toString())
				.authenticated(true)
				.header("Authorization",  Config.getVmsToken())
				.responseClass(Result.class)
				.parser(new TypedJsonParser<Result>())
				.build()
				.execute(new HttpCallback<Result>() {
					@Override
					public void onError(int code, String msg) {
						ToastUtils.show(ConfInfoActivity.this, msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingProgressDialog.stopLoading();
					}

					@Override
					public void onStart() {
						super.onStart();
						LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.loading), "deleteMeeting");
					}

					@Override
					public void onSuccess(Result result) {
						if (result.getCode().intValue() != 0) {
							ToastUtils.show(ConfInfoActivity.this, result.getMessage());
							return;
						}
						finish();
					}
				});
	}

	@OnLongClick(R.id.rl_meeting_number)
	public boolean onMeetingNumberLongClick() {
		String meetingNumber = tvMeetingNumber.getText().toString();
		if (!TextUtils.isEmpty(meetingNumber)) {
			ClipboardManager clipboardManager =
					(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(getString(R.string.meeting_number), meetingNumber);
			clipboardManager.setPrimaryClip(clipData);
			ToastUtils.show(this, "已复制会议号码到剪切板");
		}
		return true;
	}

	/**
	 * Returns the link the user is allowed to share. Join permission wins over live permission.
	 * Types containing "8" use the type-"8" sub-conference's URL, the others use the main join
	 * URL. With neither permission, or no match, the result is null.
	 */
	private String getJoinUrl() {
		String joinUrl = null;
		if (joinConfAuth) {
			if ("8".equals(confInfo.getAllConferenceType())
					|| "1-8".equals(confInfo.getAllConferenceType()) || "3-8".equals(confInfo.getAllConferenceType())) {
				for (ConfInfo.SubConf subConf : confInfo.getSubConferenceList()) {
					if ("8".equals(subConf.getSubConferenceType())) {
						joinUrl = subConf.getJoinUrl();
						break;
					}
				}
			} else {
				joinUrl = confInfo.getEmeeing_joinurl();
			}
		} else if (joinLiveAuth) {
			joinUrl = confInfo.getLiveUrl();
		}
		return joinUrl;
	}

	@OnClick(R.id.iv_copy_qrcode)
	public void copyQrcode() {
		final String joinUrl = getJoinUrl();
		if (TextUtils.isEmpty(joinUrl)) {
			ToastUtils.show(this, getString(R.string.link_empty));
			return;
		}

		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

		new FastPermissions(this).permissions(permissions).callback(new FastPermissions.PermissionCallback() {
			@Override
			public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> deniedMap) {
				if (requestCode == 0) {
					if (isAllGranted) {
						Bitmap bitmap;
						try {
							BarcodeEncoder qrCodeEncoder = new BarcodeEncoder();
							bitmap = qrCodeEncoder.encodeBitmap(
									joinUrl,
									BarcodeFormat.QR_CODE,
									400, 400
							);
						} catch (Exception e) {
							ToastUtils.show(ConfInfoActivity.this, getString(R.string.generate_qrcode_failed));
							return;
						}
						// The timestamp gives each file its own name, so an earlier image is not
						// overwritten within the same second.
						String qrcodeFileName = "ulink-qrcode-" + DateUtils.formatNow("yyyy-MM-dd_HH.mm.ss") + ".jpg";
						String qrcodeFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
								.getAbsolutePath() + "/ulink/" + qrcodeFileName;
						boolean saved = FileUtil.saveBitmap(ConfInfoActivity.this, bitmap, qrcodeFilePath);
						if (saved) {
							copyQrcodeToClipboard(qrcodeFilePath);
						} else {
							ToastUtils.show(ConfInfoActivity.this, getString(R.string.qrcode_save_failed));
						}
					}
				}
			}
		}).showRationale(true).request(0);
	}

	/**
	 * The FileProvider authority is the package name plus ".fileProvider", which has to match a
	 * provider declared in the manifest, or getUriForFile fails.
	 */
	private void copyQrcodeToClipboard(String qrcodePath) {
		ClipboardManager clipboardManager =
				(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard receives the file's content URI from the FileProvider, not the image bytes.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(qrcodePath));
		ClipData clipData = ClipData.newUri(getContentResolver(), "URI", uri);
		clipboardManager.setPrimaryClip(clipData);
		ToastUtils.show(this, getString(R.string.copy_qrcode_to_clipboard));
	}

	/**
	 * Maps the conference type to the settings template codes. Combined types map to two codes in
	 * order (main, then sub-conference). An unlisted type gets an empty array, so both loaded
	 * checks compare against 0.
	 */
	private String[] getTemplateKeys() {
		String[] key = new String[0];
		switch (confInfo.getAllConferenceType()) {
			case "1":
				key = new String[] { "01" };
				break;
			case "3":
				key = new String[] { "03" };
				break;
			case "6":
				key = new String[] { "06" };
				break;
			case "8":
				key = new String[] { "08" };
				break;
			case "11":
				key = new String[] { "10" };
				break;
			case "1-8":
				key = new String[] { "01", "08" };
				break;
			case "3-3":
				key = new String[] { "03" };
				break;
			case "3-8":
				key = new String[] { "03", "08" };
				break;
			case "3-12":
				key = new String[] { "03", "12" };
				break;
		}
		return key;
	}

	/**
	 * Calls back success as soon as templates and options are both complete. If only the options
	 * are missing, it fetches them first. Missing templates fail at once with a message about
	 * incomplete advanced settings.
	 */
	protected void ensureConfigLoaded(ActionCallback<Void> callback) {
		ActionCallback<HashMap<String, ArrayList<ConfigOption>>> listener =
				new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
					@Override
					public void onFailure(OwtError owtError) {
						callback.onFailure(owtError);
					}

					@Override
					public void onSuccess(HashMap<String, ArrayList<ConfigOption>> stringArrayListHashMap) {
						callback.onSuccess(null);
					}
				};

		if (isTemplatesLoaded()) {
			if (isConfigOptionsLoaded()) {
				callback.onSuccess(null);
			} else {
				loadAllConfigOptions(listener);
			}
		} else {
			callback.onFailure(new OwtError("会议高级设置不完整"));
		}
	}

	/**
	 * Counts entries, not keys. For example, type "3-8" needs 2 entries, so a conference without
	 * sub-conferences stays incomplete.
	 */
	private synchronized boolean isTemplatesLoaded() {
		return templates.size() == getTemplateKeys().length;
	}

	private synchronized boolean isConfigOptionsLoaded() {
		return configOptions.size() == getTemplateKeys().length;
	}

	/**
	 * Sends one request per template key in parallel. The callback fires from loadConfigOptions
	 * once the map is full, or at once if it already is.
	 */
	protected void loadAllConfigOptions(ActionCallback<HashMap<String, ArrayList<ConfigOption>>> callback) {
		if (isConfigOptionsLoaded()) {
			callback.onSuccess(configOptions);
			return;
		}
		String[] templateKeys = getTemplateKeys();
		for (String templateKey : templateKeys) {
			loadConfigOptions(templateKey, callback);
		}
	}

	/**
	 * Fetches the option list for one template code and stores it under that code.
	 */
	protected void loadConfigOptions(String type, ActionCallback<HashMap<String, ArrayList<ConfigOption>>> callback) {
		HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference" + "/listConfparamitemsType/" + type)
				.tag("listConfparamitemsType")
				.header("Authorization",  Config.getVmsToken())
				.authenticated(true)
				.responseType(new TypeToken<Result<ArrayList<ConfigOption>>>(){}.getType())
				.parser(new TypedJsonParser<Result<ArrayList<ConfigOption>>>())
				.build()
				.execute(new HttpCallback<Result<ArrayList<ConfigOption>>>() {
					@Override
					public void onError(int code, String msg) {
						callback.onFailure(new OwtError(code, msg));
					}
					@Override
					public void onSuccess(Result<ArrayList<ConfigOption>> result) {
						// Code 0 with null data stores nothing and reports nothing, so the overall
						// callback then never fires.
						if (result.getCode() == 0 && result.getData() != null) {
							configOptions.put(type, result.getData());
						} else if (result.getCode() != 0) {
							callback.onFailure(new OwtError(result.getCode(), result.getMessage()));
							return;
						}
						// Completion is judged by map size. Each template key adds one entry only
						// on code 0 with non-null data, so the callback fires only from the
						// response that fills the last key. A response with a non-zero code adds
						// nothing and reports a failure to the callback.
						if (isConfigOptionsLoaded()) {
							callback.onSuccess(configOptions);
						}
					}
				});
	}

	@OnClick(R.id.btn_start)
	public void start() {
		// Uses the id from the launching intent, not confInfo. The response only reports errors.
		startNow(getIntent().getStringExtra("ulink_confid"));
	}

	@OnClick(R.id.btn_living)
	public void joinLiving() {
		// Opens the live screen for the current conference. Visibility alone restricts this button
		// to live meetings with live permission.
		openLiving(confInfo.getId());
	}

	@OnClick(R.id.btn_join_meeting)
	public void joinMeeting() {
		if (hasDesignatedParticipants(templates) && !UserSession.isParticipant(confInfo)) {
			ToastUtils.show(this, "当前会议您暂无权限加入");
		} else {
			if ("1".equals(confInfo.getAllConferenceType())
					|| "2".equals(confInfo.getAllConferenceType())) {
				startCall(confInfo.getConfNum());
			} else {
				joinConference();
			}
		}
	}

	@OnClick(R.id.iv_copy_url)
	public void copyUrl() {
		final String joinUrl = getJoinUrl();
		String message;
		if (TextUtils.isEmpty(joinUrl)) {
			message = getString(R.string.link_empty);
		} else {
			ClipboardManager clipboardManager =
					(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(getString(R.string.meeting_link), joinUrl);
			clipboardManager.setPrimaryClip(clipData);
			message = getString(R.string.copied_to_clipboard);
		}
		ToastUtils.show(this, message);
	}

	@OnClick(R.id.iv_copy_text)
	public void copyText() {
		fetchInviteText(confInfo.getId(), true);
	}

	/**
	 * Loads and caches the invite help text. When copy is true, the summary is copied after the
	 * request, even if it failed, in which case it has no external-call line. A cached text copies
	 * at once.
	 */
	private void fetchInviteText(String id, boolean copy) {
		if (externalCallInfo == null) {
			HttpClient2.get()
					.url(Config.getVmsUrl() + "/admin/api/v2/control/getConfInvite/" + id)
					.tag("getConfInvite")
					.responseType(new TypeToken<Result<ConfInviteModel>>(){}.getType())
					.parser(new TypedJsonParser<Result<ConfInviteModel>>())
					.build()
					.execute(new HttpCallback<Result<ConfInviteModel>>() {
						@Override
						public void onError(int code, String msg) {
							if (copy) {
								copyMeetingInfo();
							}
						}

						@Override
						public void onSuccess(Result<ConfInviteModel> result) {
							if (result != null
									&& result.getData() != null
									&& result.getData().getHelpContent() != null) {
								// The placeholder ${confNum} is replaced with this conference's
								// number. A null number would make replace throw.
								externalCallInfo = result.getData().getHelpContent()
										.replace("${confNum}", confInfo.getConfNum());
							}
							if (copy) {
								copyMeetingInfo();
							}
						}
					});
		} else {
			if (copy) {
				copyMeetingInfo();
			}
		}
	}

	/**
	 * Builds a multi-line summary and puts it on the clipboard. It always has name, times, type
	 * and number lines, and the other lines depend on type, permissions and cached data. The list
	 * of sub-conferences is iterated directly, so it must not be null.
	 */
	private void copyMeetingInfo() {
		ConfInfo.SubConf tencentSubConf = null;
		for (ConfInfo.SubConf subConf : confInfo.getSubConferenceList()) {
			if ("8".equals(subConf.getSubConferenceType())) {
				tencentSubConf = subConf;
				break;
			}
		}
		StringBuilder meetingInfo = new StringBuilder();
		meetingInfo.append(getString(R.string.meeting_title)).append("：").append(confInfo.getDescription()).append("\n");
		// 开始时间
		meetingInfo.append(getString(R.string.meeting_start_time)).append("：")
				.append(DateUtils.format(confInfo.getStartTime(), "yyyy-MM-dd HH:mm")).append("\n");
		// 结束时间
		meetingInfo.append(getString(R.string.meeting_end_time)).append("：")
				.append(DateUtils.format(confInfo.getEndTime(), "yyyy-MM-dd HH:mm")).append("\n");
		meetingInfo.append(getString(R.string.meeting_type)).append("：")
				.append(ConferenceTypeUtil.getTypeName(confInfo.getAllConferenceType())).append("\n");
		// 与会账号
		if (!autoCloudRoom && !TextUtils.isEmpty(confInfo.getCloudRoomName())) {
			meetingInfo.append(getString(R.string.participant_account)).append("：")
					.append(confInfo.getCloudRoomName()).append("\n");
		}
		// Types "8" and "6" leave out the main number, matching the number row that bindConfInfo
		// hides for them.
		if (!"8".equals(confInfo.getAllConferenceType()) && !"6".equals(confInfo.getAllConferenceType())) {
			meetingInfo.append(getString(R.string.meeting_number)).append("：").append(confInfo.getConfNum()).append("\n");
		}
		if (tencentSubConf != null) {
			meetingInfo.append(getString(R.string.tencent_meeting_number)).append("：")
					.append(tencentSubConf.getMeetingCode()).append("\n");
		}
		// Password, recording and live status are left out for type "6", as the password row is
		// hidden for it.
		if (!"6".equals(confInfo.getAllConferenceType())) {
			// 会议密码
			meetingInfo.append(getString(R.string.meeting_password)).append("：")
					.append(TextUtils.isEmpty(confInfo.getPin()) ? getString(R.string.no_password) : confInfo.getPin())
					.append("\n");
			// 是否录播
			meetingInfo.append(getString(R.string.meeting_is_record)).append("：")
					.append(confInfo.isRecord() ? getString(R.string.on) : getString(R.string.off)).append("\n");
			// 是否直播
			meetingInfo.append(getString(R.string.meeting_is_live)).append("：")
					.append(confInfo.isLive() ? getString(R.string.on) : getString(R.string.off)).append("\n");
		}
		// 外呼信息
		if (!TextUtils.isEmpty(externalCallInfo)) {
			meetingInfo.append(getString(R.string.external_call)).append(externalCallInfo).append("\n");
		}
		// Join permission adds the main link for non-"8" types and the sub-conference link when
		// one exists.
		if (joinConfAuth && !"8".equals(confInfo.getAllConferenceType())) {
			// 会议链接
			meetingInfo
					.append(getString(R.string.meeting_url))
					.append(TextUtils.isEmpty(confInfo.getEmeeing_joinurl()) ? getString(R.string.nothing) : confInfo.getEmeeing_joinurl())
					.append("\n");
		}
		if (joinConfAuth && tencentSubConf != null) {
			// 腾讯会议链接
			meetingInfo
					.append(getString(R.string.tencent_meeting_url))
					.append(TextUtils.isEmpty(tencentSubConf.getJoinUrl()) ? getString(R.string.nothing) : tencentSubConf.getJoinUrl())
					.append("\n");
		}
		if (joinLiveAuth && confInfo.isLive()) {
			// 直播链接
			meetingInfo
					.append(getString(R.string.live_url))
					.append(TextUtils.isEmpty(confInfo.getLiveUrl()) ? getString(R.string.nothing) : confInfo.getLiveUrl());
		}
		// 复制到剪切板
		ClipboardManager clipboardManager =
				(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(getString(R.string.meeting_link), meetingInfo.toString());
		clipboardManager.setPrimaryClip(clipData);
		ToastUtils.show(this, getString(R.string.copy_text_to_clipboard));
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		// Leaving by the header back button also drops the push subscription held for
		// non-participants.
		leaveConference();
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		showMoreDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same before normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			leaveConference();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_conf_info;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleText(getString(R.string.meeting_info));
		// The more menu is offered only when the user is bound to the conference service.
		if (UserSession.isEcmBound()) {
			setRightIconRes(R.drawable.ic_header_more);
		} else {
			hideRightButton();
		}
		// Values the caller passed win. Otherwise each switch starts from the conference's
		// configured default. The default is computed even when the extra exists, so confInfo must
		// be non-null here.
		boolean audioDefaultMuted = getIntent().getBooleanExtra("sp_audio_default", isJoinAudioMuted(confInfo));
		boolean videoDefaultMuted = getIntent().getBooleanExtra("sp_video_default", isJoinVideoMuted(confInfo));
		scAutoAudio.setChecked(audioDefaultMuted);
		scAutoVideo.setChecked(videoDefaultMuted);
	}

	/**
	 * Without parametersConfig, or when it fails to parse, the result is the inverse of the
	 * override flag. Otherwise it is the config's joinAudio value, with false when absent.
	 */
	private boolean isJoinAudioMuted(ConfInfo confInfo) {
		if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
			return !confInfo.isJoinAudioMuteOverride();
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(confInfo.getParametersConfig());
			} catch (JSONException e) {
				e.printStackTrace();
				return !confInfo.isJoinAudioMuteOverride();
			}
			return jsonObject.optBoolean("joinAudio");
		}
	}

	/**
	 * Same rules as isJoinAudioMuted, using the video override flag and joinVideo.
	 */
	private boolean isJoinVideoMuted(ConfInfo confInfo) {
		if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
			return !confInfo.isJoinVideoMuteOverride();
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(confInfo.getParametersConfig());
			} catch (JSONException e) {
				e.printStackTrace();
				return !confInfo.isJoinVideoMuteOverride();
			}
			return jsonObject.optBoolean("joinVideo");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the edit form opened from the menu. Its mute choices, if returned,
		// replace the switches, and a missing extra keeps the current value.
		if (requestCode == 0) {
			if (data != null) {
				boolean audioDefaultMuted = data.getBooleanExtra("sp_audio_default", scAutoAudio.isChecked());
				boolean videoDefaultMuted = data.getBooleanExtra("sp_video_default", scAutoVideo.isChecked());
				scAutoAudio.setChecked(audioDefaultMuted);
				scAutoVideo.setChecked(videoDefaultMuted);
			}
			// The edit's push came while the form covered this screen (a paused screen does not
			// observe), so this refresh binds the edited details.
			getConfInfo(confInfo.getId(), rebind());
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels each tagged request this screen issues and stops the countdown.
		HttpClient2.cancelTag("queryConfInfo");
		HttpClient2.cancelTag("listConfparamitemsType");
		HttpClient2.cancelTag("getTenant");
		HttpClient2.cancelTag("getConfInvite");
		HttpClient2.cancelTag("startNow");
		HttpClient2.cancelTag("deleteMeeting");
		cancelCountDown();
		super.onDestroy();
	}

	/**
	 * Lists participants whose ptType is 0 in a wrapping row layout (flex direction row, items
	 * from the start). If there are none, or the list is null or empty, the empty text is shown
	 * instead.
	 */
	private void bindRoomParticipants(List<UserInvite> participants) {
		List<String> rooms = new ArrayList<>();
		if (participants != null && participants.size() > 0) {
			for (UserInvite invite : participants) {
				if (invite.getPtType() == 0) {
					rooms.add(invite.getName());
				}
			}
		}
		if (rooms.size() > 0) {
			tvRoomsNone.setVisibility(View.GONE);
			rvRooms.setVisibility(View.VISIBLE);
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
			layoutManager.setFlexDirection(0);
			layoutManager.setJustifyContent(0);
			rvRooms.setLayoutManager(layoutManager);
			rvRooms.setAdapter(new SimpleTextAdapter(rooms));
		} else {
			tvRoomsNone.setVisibility(View.VISIBLE);
			rvRooms.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as bindRoomParticipants, for participants whose ptType is 1.
	 */
	private void bindUserParticipants(List<UserInvite> participants) {
		List<String> rooms = new ArrayList<>();
		if (participants != null && participants.size() > 0) {
			for (UserInvite invite : participants) {
				if (invite.getPtType() == 1) {
					rooms.add(invite.getName());
				}
			}
		}
		if (rooms.size() > 0) {
			tvUsersNone.setVisibility(View.GONE);
			rvUsers.setVisibility(View.VISIBLE);
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
			layoutManager.setFlexDirection(0);
			layoutManager.setJustifyContent(0);
			rvUsers.setLayoutManager(layoutManager);
			rvUsers.setAdapter(new SimpleTextAdapter(rooms));
		} else {
			tvUsersNone.setVisibility(View.VISIBLE);
			rvUsers.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the conference saved by onSaveInstanceState, and finishes the screen if none
		// was saved.
		confInfo = savedInstanceState.getParcelable("ConfInfo");
		checkConfInfo(confInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("ConfInfo", confInfo);
	}

	@Override
	public void initData() {
		// Broadcasts the "LeaveConf" action with this package name before loading anything.
		Intent leaveConfIntent = new Intent();
		leaveConfIntent.setAction("LeaveConf");
		leaveConfIntent.putExtra("packageName", this.getPackageName());
		sendBroadcast(leaveConfIntent);

		// Both maps are created here, so every method that reads templates or configOptions
		// depends on initData having run.
		templates = new HashMap<>();
		configOptions = new HashMap<>();
		autoJoinMeeting = getIntent().getBooleanExtra("auto_join_meeting", false);
		confInfo = getIntent().getParcelableExtra("ConfInfo");
		checkConfInfo(confInfo);
		if (confInfo != null) {
			// The server copy arrives later. On code 0 with data it loads the tenant, rebinds and
			// subscribes to pushes when the user isn't a participant. The subscription is removed
			// again by leaveConference.
			getConfInfo(confInfo.getId(), new ResultCallback<Result<ConfInfo>>() {
				@Override
				public void onSuccess(Result<ConfInfo> confInfoResult) {
					if (confInfoResult.getCode() == 0) {
						if (confInfoResult.getData() == null) {
							ToastUtils.show(ConfInfoActivity.this, "会议信息为空");
						} else {
							ConfInfo conf = confInfoResult.getData();
							getTenant(conf.getTenantId());
							bindConfInfo(conf);
							if (!UserSession.isParticipant(confInfoResult.getData()))
								EcmClient.getInstance().addConference(confInfoResult.getData().getId());
						}
					} else {
						ToastUtils.show(ConfInfoActivity.this, confInfoResult.getMessage());
					}
				}

				@Override
				public void onError(UlinkError ulinkError) {
					ToastUtils.show(ConfInfoActivity.this, ulinkError.errorMessage);
				}
			});
			// Binds the intent's copy at once, so the screen is filled before the request returns.
			// The invite text is prefetched without copying.
			bindConfInfo(confInfo);
			fetchInviteText(confInfo.getId(), false);

			// Warms the settings options in the background. Failure is only logged, and openConfig
			// tries again.
			loadAllConfigOptions(new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
				@Override
				public void onFailure(OwtError owtError) {
					LogUtils.logError(ConfInfoActivity.class.getSimpleName(), "查询会议高级设置UI模板失败");
				}

				@Override
				public void onSuccess(HashMap<String, ArrayList<ConfigOption>> stringArrayListHashMap) {
					LogUtils.logDebug(ConfInfoActivity.class.getSimpleName(), "查询会议高级设置UI模板成功");
				}
			});
		}
	}

	@Override
	public void onSubscribe(SubscribeMessage subscribeMessage) {
		super.onSubscribe(subscribeMessage);
		String id = null;
		if ("conf".equals(subscribeMessage.getType())
		&& subscribeMessage.getInfo() instanceof ConfInfo) {
			ConfInfo info = (ConfInfo) subscribeMessage.getInfo();
			if (info != null && TextUtils.equals(info.getId(), confInfo.getId())) {
				id = info.getId();
			} else {
				return;
			}
		} else if ("live".equals(subscribeMessage.getType())
				&& subscribeMessage.getInfo() instanceof LiveInfo) {
			LiveInfo info = (LiveInfo) subscribeMessage.getInfo();
			if (info != null && TextUtils.equals(info.getId(), confInfo.getId())) {
				id = info.getId();
			} else {
				return;
			}
		}
		if (TextUtils.isEmpty(id)) {
			return;
		}
		getConfInfo(id, rebind());
	}

	/** Binds a refresh's answer (a push in onSubscribe, the return from the edit form). */
	private ResultCallback<Result<ConfInfo>> rebind() {
		// Whatever the outcome, the screen is bound again. If the answer has no data or the
		// request fails, the current confInfo is re-applied, so status-driven views are
		// recomputed.
		return new ResultCallback<Result<ConfInfo>>() {
			@Override
			public void onSuccess(Result<ConfInfo> confInfoResult) {
				if (confInfoResult.getData() != null) {
					bindConfInfo(confInfoResult.getData());
				} else {
					bindConfInfo(confInfo);
				}
			}

			@Override
			public void onError(UlinkError ulinkError) {
				bindConfInfo(confInfo);
			}
		};
	}

	private void openLiving(String confId) {
		Intent intent = new Intent(this, LivingAcitivity.class);
		intent.putExtra("ulink_confid", confId);
		startActivity(intent);
	}

	private void startNow(String conferenceId) {
		// The conference id goes in the path. A null id still builds the URL, with "null" in place
		// of the id.
		String url = "/admin/api/v2/control/" + conferenceId + "/startNow";
		HttpClient2.get()
				.url(Config.getVmsUrl() + url)
				.header("Authorization",  Config.getVmsToken())
				.tag("startNow")
				.authenticated(true)
				.responseClass(Result.class)
				.parser(new TypedJsonParser<Result>())
				.build()
				.execute(new HttpCallback<Result>() {
					@Override
					public void onError(int code, String msg) {
						ToastUtils.show(ConfInfoActivity.this, msg);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						LoadingProgressDialog.stopLoading();
					}
					@Override
					public void onStart() {
						super.onStart();
						LoadingProgressDialog.showLoading(ConfInfoActivity.this, getString(R.string.starting), "startNow");
					}
					@Override
					public void onSuccess(Result result) {
						if (result.getCode().intValue() != 0) {
							ToastUtils.show(ConfInfoActivity.this, result.getMessage());
						}
					}
				});
	}

	@OnClick(R.id.rl_meeting_settings)
	public void openConfig() {
		LoadingProgressDialog.showLoading(this);
		ensureConfigLoaded(new ActionCallback<Void>() {
			@Override
			public void onFailure(OwtError owtError) {
				LoadingProgressDialog.stopLoading();
				ToastUtils.show(ConfInfoActivity.this, owtError.errorMessage);
			}

			@Override
			public void onSuccess(Void unused) {
				LoadingProgressDialog.stopLoading();
				Intent intent = new Intent(ConfInfoActivity.this, MeetingConfigActivity.class);
				intent.putExtra("MEETING_TEMPLATE", templates);
				intent.putExtra("CONFIG_OPTIONS", configOptions);
				intent.putExtra("ONLY_READ", true);
				startActivity(intent);
			}
		});
	}

	@OnClick(R.id.virtual_background_views)
	public void startVirtualBackground() {
		new VideoBackgroundSelectorFragment(null, null, null)
				.show(getSupportFragmentManager(), "VideoBackgroundSelectorFragment");
	}
}
