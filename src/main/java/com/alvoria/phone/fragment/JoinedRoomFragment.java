/*
 * Shows the conference's participants, leaving out those in the waiting room, and gives the local
 * host controls over each of them and over the invite links. initViews fills the fields from the
 * fragment arguments, then initData builds the adapter from those fields. After that the hosting
 * activity pushes changes in through the public update methods, which all go to
 * participantAdapter. Tapping a participant stores it in selectedParticipant and opens a reusable
 * bottom dialog. Its items either call into the hosting ConferenceActivity or SFUMeetingActivity,
 * or POST control requests to the VMS server through postControlRequest. A second bottom dialog
 * copies meeting text, the join URL or a QR image, or sends an SMS.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;
import api.model.Result;


import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;
import sip.rtc.FastPermissions;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.adapter.ParticipantAdapter2;
import com.alvoria.phone.model.ConfInviteModel;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ecm.model.ConfInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;

/**
 * Implements View.OnClickListener for the three ButterKnife-bound buttons and the adapter's
 * participant click callback, so the participant list and the header buttons both route into this
 * class.
 */
public class JoinedRoomFragment extends BaseFragment implements View.OnClickListener, ParticipantAdapter2.ParticipantClickListener {

    private static final String logTag = JoinedRoomFragment.class.getSimpleName();

    @BindView(R.id.tv_invite)
    TextView tvInvite;
    @BindView(R.id.tv_all_mute)
    TextView tvAllMute;
    @BindView(R.id.tv_all_unmute)
    TextView tvAllUnMute;
    @BindView(R.id.rv_participant_list)
    RecyclerView rvParticipantList;
    /**
     * Set in initViews from the "conf:CallTheRoll" session permission; together with isMcu it
     * decides whether the roll-call item is shown.
     */
    private boolean callTheRollEnabled;
    /**
     * Backing list handed to the adapter in initData; initViews fills it only with participants
     * whose isWaiting() is false.
     */
    private ArrayList<ParticipantInfo> participants;
    private ParticipantAdapter2 participantAdapter;
    /**
     * The local user's identity from the "uuid" argument; it is compared with the host id and with
     * participants' terminal names. If both "uuid" and "host" are missing, both default to "" and
     * compare equal, so the mute-all buttons are shown.
     */
    private String currentUuid = "";
    /**
     * Used to build the control endpoint URLs and for fetchConfInfo; the copy-text path passes
     * confInfo.getId() to loadConfInvite instead.
     */
    private String confId = "";
    private String hostId = "";
    /**
     * When true, the set-main-view item is shown and roll call becomes possible; it comes from the
     * "isMCU" argument.
     */
    private boolean isMcu;
    /**
     * Created on the first participant tap and reused afterwards, so showHostPowerDialog must
     * reset every item's visibility and text each time.
     */
    private BottomDialog hostPowerDialog;
    /**
     * Created lazily by showInviteDialog and reused; it is dismissed in onDestroy.
     */
    private BottomDialog inviteDialog;
    private ConfInfo confInfo;
    /**
     * Filled by loadConfInvite with the invite help text after ${confNum} is substituted. It stays
     * null if the response carries no help content, so the next copy request fetches it again.
     */
    private String externalCallInfo;
    /**
     * Tracks whether the waiting room is open; it gates the move-to-waiting-room item for ordinary
     * participants.
     */
    private boolean waitingRoomOpened;
    /**
     * The participant last tapped in the list; every host-power action and the rename and set-host
     * dialogs act on this value.
     */
    private ParticipantInfo selectedParticipant;
    /**
     * Requested before the QR image is written to shared storage.
     */
    private final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Defaults to showing the meeting URL until fetchConfInfo returns a join auth type; a value
     * other than 1 then hides the URL line in the copied text.
     */
    private boolean showMeetingUrl = true;
    /**
     * Off by default; fetchConfInfo turns it on only when the live auth type is 1.
     */
    private boolean showLiveUrl = false;

    /**
     * Forwards a rename to whichever of the two activity types hosts the fragment; any other host
     * makes this a no-op. Later methods follow the same pattern.
     */
    private void renameInActivity(String participantId, String newName) {
        if (activity instanceof ConferenceActivity) {
            ((ConferenceActivity) activity).renameParticipant(participantId, newName);
        } else if (activity instanceof SFUMeetingActivity) {
            ((SFUMeetingActivity) activity).renameParticipant(participantId, newName);
        }
    }

    /**
     * POSTs {"nickName": value} to the no-auth check endpoint and shows a loading dialog from
     * onStart to onFinish. A transport failure reaches the caller as OwtError(code, message). Any
     * parsed result, including a rejection, goes to onSuccess, so the caller must inspect
     * result.getCode().
     */
    private void checkNickName(String nickName, ActionCallback<Result<String>> callback) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("nickName", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/noauth/checkNickName")
                .tag("checkNickName").body(jsObj).setCacheable(true)
                .parser(new TypedJsonParser<>())
                .responseType(new TypeToken<Result<String>>() {
                }.getType()).build()
                .enqueue(new ResultCallback<Result<String>>() {

                    @Override
                    public void onFailure(int i, String s) {
                        callback.onFailure(new OwtError(i, s));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading), "checkNickName");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onResult(Result<String> result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * Builds the invite text one "label：value" line at a time, using a full-width colon, and puts
     * it on the clipboard. The cloud room line is skipped when the MMKV flag auto_cloud_room is
     * true, and an empty PIN prints the no-password string. Callers must make sure confInfo is
     * non-null before calling.
     */
    private void copyMeetingInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(getStringSafely(R.string.meeting_title)).append("：").append(confInfo.getDescription()).append("\n");
        builder.append(getStringSafely(R.string.meeting_start_time)).append("：").append(DateUtils.format(confInfo.getStartTime(), "yyyy-MM-dd HH:mm")).append("\n");
        builder.append(getStringSafely(R.string.meeting_end_time)).append("：").append(DateUtils.format(confInfo.getEndTime(), "yyyy-MM-dd HH:mm")).append("\n");
        if (!MmkvStore.getBoolean("auto_cloud_room", false)) {
            builder.append(getStringSafely(R.string.participant_account)).append("：").append(confInfo.getCloudRoomName()).append("\n");
        }
        builder.append(getStringSafely(R.string.meeting_number)).append("：").append(confInfo.getConfNum()).append("\n");
        builder.append(getStringSafely(R.string.meeting_password)).append("：").append(TextUtils.isEmpty(confInfo.getPin()) ? getStringSafely(R.string.no_password) : confInfo.getPin()).append("\n");
        // The external call text is appended right after its label with no colon, and only once
        // loadConfInvite has cached a non-empty value.
        if (!TextUtils.isEmpty(externalCallInfo)) {
            builder.append(getStringSafely(R.string.external_call)).append(externalCallInfo).append("\n");
        }
        // Controlled by the join auth type that fetchConfInfo fetched; an empty join URL prints
        // the "nothing" string instead.
        if (showMeetingUrl) {
            builder.append(getStringSafely(R.string.meeting_url)).append(TextUtils.isEmpty(confInfo.getEmeeing_joinurl()) ? getStringSafely(R.string.nothing) : confInfo.getEmeeing_joinurl()).append("\n");
        }
        // The live URL line needs both the live auth flag and confInfo.isLive(); either one being
        // false leaves it out.
        if (showLiveUrl && confInfo.isLive()) {
            builder.append(getStringSafely(R.string.live_url)).append(TextUtils.isEmpty(confInfo.getLiveUrl()) ? getStringSafely(R.string.nothing) : confInfo.getLiveUrl()).append("\n");
        }

        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getStringSafely(R.string.meeting_link), builder.toString());
        cm.setPrimaryClip(clipData);
        ToastUtils.show(activity, getStringSafely(R.string.copy_text_to_clipboard));
    }

    /**
     * Wraps the saved image file in a content URI from the FileProvider whose authority is
     * packageName + ".fileProvider", so apps reading the clipboard open it through the content
     * resolver. getUriForFile throws IllegalArgumentException when the path is outside the
     * provider's configured roots.
     */
    private void copyImageToClipboard(String filePath) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(filePath));

        ClipData clip = ClipData.newUri(activity.getContentResolver(), "URI", imageUri);
        clipboard.setPrimaryClip(clip);

        ToastUtils.show(activity, getString(R.string.copy_qrcode_to_clipboard));
    }

    /**
     * Shared sender for host control endpoints: it POSTs the JSON body with the VMS token as the
     * Authorization header and shows a loading dialog while the request runs. A transport failure
     * or a nonzero result code is shown as a toast; a code of 0 is silent and changes no local
     * state.
     */
    private void postControlRequest(String url, String body) {
        HttpClient2.post().url(url)
                .header("Authorization", Config.getVmsToken())
                .tag("execPostRequest").setCacheable(true)
                .body(body)
                .responseType(Result.class)
                .parser(new TypedJsonParser<>())
                .build().enqueue(new ResultCallback<Result>() {

                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtils.show(activity, s);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "execPostRequest");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onResult(Result result) {
                        if (result.getCode() != 0) {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }
                });

    }

    /**
     * Loads the invite help text once and caches it in externalCallInfo, replacing "${confNum}"
     * with the conference number. With isCopyAllInfo set, the copy runs after the request whether
     * it succeeds or fails, or at once when the text is already cached. So a failed fetch still
     * copies the meeting text, just without the external call line.
     */
    private void loadConfInvite(String confId, boolean isCopyAllInfo) {
        if (externalCallInfo == null){
            HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/control/getConfInvite/" + confId)
                    .tag("getConfInvite")
                    .responseType(new TypeToken<Result<ConfInviteModel>>() {
                    }.getType())
                    .parser(new TypedJsonParser<>())
                    .build().enqueue(new ResultCallback<Result<ConfInviteModel>>() {
                        @Override
                        public void onFailure(int i, String s) {
                            if (isCopyAllInfo) {
                                copyMeetingInfo();
                            }
                        }

                        @Override
                        public void onResult(Result<ConfInviteModel> result) {
                            // Any missing level in the response leaves externalCallInfo null, so a
                            // later call fetches it again.
                            if (result !=null && result.getData() != null && result.getData().getHelpContent() != null) {
                                externalCallInfo = result.getData().getHelpContent().replace("${confNum}", confInfo.getConfNum());
                            }
                            if (isCopyAllInfo) {
                                copyMeetingInfo();
                            }
                        }
                    });
        } else if (isCopyAllInfo) {
            copyMeetingInfo();
        }
    }


    /**
     * Exact, case-sensitive match on the role "sip".
     */
    private boolean isSipParticipant(ParticipantInfo info) {
        return TextUtils.equals("sip", info.getRole());
    }

    /**
     * "R-TERMINAL" is matched ignoring case but "W-TERMINAL" only exactly. For example,
     * "r-terminal" returns true while "w-terminal" returns false.
     */
    private boolean isTerminalPlatform(ParticipantInfo info) {
        String platform = info.getPlatform();
        return "R-TERMINAL".equalsIgnoreCase(platform) || "W-TERMINAL".equals(platform);
    }

    /**
     * Dispatches a host-power item by view id against selectedParticipant, then always dismisses
     * the bottom dialog. Items that open their own dialog (rename, set host, waiting room)
     * therefore leave the bottom sheet closed behind it.
     */
    private void onHostPowerItemClick(View view, String tag) {
        JSONObject jsObj;
        String url;
        String json = null;
        switch (view.getId()) {
            case R.id.tv_set_audio:
                // getAudio() is passed as the mute flag: audio currently on (true) sends a mute,
                // and audio off sends an unmute. This matches the label that showHostPowerDialog
                // chose from !getAudio().
                setParticipantAudio(selectedParticipant.getAudio(), selectedParticipant.getId(), TextUtils.equals("sip", selectedParticipant.getRole()));
                break;
            case R.id.tv_rename_participant:
                showRenameDialog();
                break;
            case R.id.tv_remove_participant:
                // ConferenceActivity removes the participant directly. The SFU path sends a
                // control message and keeps a loading dialog up until the callback, whose results
                // go through postRunnable before the dialog and toast are touched.
                if (activity instanceof ConferenceActivity) {
                    ((ConferenceActivity) activity).removeParticipantFromRoom(selectedParticipant);
                } else if (activity instanceof SFUMeetingActivity) {
                    String participantId = selectedParticipant.getId();
                    LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading));
                    ((SFUMeetingActivity) activity).sendControlMessage(participantId, new app.callback.ResultCallback<Void>() {
                        private void showError(UlinkError error) {
                            LoadingProgressDialog.stopLoading();
                            ToastUtils.show(activity, error.errorMessage);
                        }

                        @Override
                        public void onError(UlinkError ulinkError) {
                            postRunnable(() -> showError(ulinkError));
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            postRunnable(LoadingProgressDialog::stopLoading);
                        }
                    });
                }
                break;
            // Lowers the hand by sending the participant's terminal name as "handerUuid" with
            // active false to the setHander endpoint.
            case R.id.tv_hands_down:
                jsObj = new JSONObject();
                try {
                    jsObj.put("handerUuid", selectedParticipant.getTerminalName());
                    jsObj.put("active", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                json = jsObj.toString();
                url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHander";
                postControlRequest(url, json);
                break;
            case R.id.tv_set_host:
                showSetHostDialog();
                break;
            // Toggles the main view: active is the opposite of the current speaker flag. For
            // example, a participant with getSpeaker() true sends active false, which removes them
            // from the main view.
            case R.id.tv_set_active:
                jsObj = new JSONObject();
                try {
                    jsObj.put("uuid", selectedParticipant.getTerminalName());
                    jsObj.put("participantId", selectedParticipant.getId());
                    jsObj.put("active", !selectedParticipant.getSpeaker());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                json = jsObj.toString();
                url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setSpeaker";
                postControlRequest(url, json);
                break;
            // Asks for confirmation first. On confirm it sends a "changeWaiting" event with data
            // {"waiting": true} to the participant through the hosting activity. Success is
            // ignored and only failures show a toast.
            case R.id.tv_move_waiting_room:
                new NormalDialog(activity)
                        .setTitle(String.format("确认将%s移入等候室？", selectedParticipant.getUserName()))
                        .setContent("移入等候室后，将暂停音视频通话功能。")
                        .setYesOnclickListener("确认", new NormalDialog.YesClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                JSONObject outJson = new JSONObject();
                                JSONObject inJson = new JSONObject();
                                try {
                                    outJson.put("event", "changeWaiting");
                                    inJson.put("waiting", true);
                                    outJson.put("data", inJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (activity instanceof ConferenceActivity) {
                                    ((ConferenceActivity) activity).sendConfMessage(selectedParticipant.getId(), outJson.toString(), new ActionCallback<Void>() {

                                        @Override
                                        public void onSuccess(Void result) {
                                        }

                                        @Override
                                        public void onFailure(OwtError error) {
                                            ToastUtils.show(activity, error.errorMessage);
                                        }
                                    });
                                } else if (activity instanceof SFUMeetingActivity) {
                                    ((SFUMeetingActivity) activity).sendConfMessage(selectedParticipant.getId(), outJson.toString(), new app.callback.ResultCallback<Void>() {
                                        @Override
                                        public void onError(UlinkError ulinkError) {
                                            ToastUtils.show(activity, ulinkError.errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(Void unused) {
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            // Toggles roll call using active = !isCallTheRoll(). Unlike the other control
            // requests, the "uuids" array holds the participant id rather than the terminal name,
            // and always exactly one entry.
            case R.id.tv_call_the_roll:
                url = Config.getVmsUrl() + "/admin/conf/callTheRoll/" + confId;
                jsObj = new JSONObject();
                try {
                    jsObj.put("active", !selectedParticipant.isCallTheRoll());
                    JSONArray jsonArr = new JSONArray();
                    jsonArr.put(selectedParticipant.getId());
                    jsObj.put("uuids", jsonArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                json = jsObj.toString();
                postControlRequest(url, json);
                break;
        }
        if (hostPowerDialog != null) {
            hostPowerDialog.dismiss();
        }
    }

    /**
     * Handles the invite sheet's items; every item except cancel does its work after dismissing
     * the sheet or alongside it.
     */
    private void onInviteMethodClick(View view, String tag) {
        Intent smsIntent = null;
        switch (view.getId()) {
            // Requests storage permissions with request code 0 and continues only when that code
            // comes back granted. It then encodes the join URL as a 400×400 QR bitmap, saves it
            // under the public Documents/ulink/ folder and copies it as an image. A null confInfo
            // throws inside the try block and shows the QR-generation-failed toast.
            case R.id.tv_copy_arcode:
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                new FastPermissions(this)
                        .permissions(storagePermissions)
                        .callback(new FastPermissions.PermissionCallback() {
                            @Override
                            public void onResult(int requestCode, boolean isOk, Map<String, Boolean> results) {
                                if (requestCode == 0 && isOk) {
                                    Bitmap bitmap;
                                    try {
                                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                        String content = confInfo.getEmeeing_joinurl();
                                        if (TextUtils.isEmpty(content)) {
                                            ToastUtils.show(activity, getStringSafely(R.string.link_empty));
                                            return;
                                        }
                                        bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, 400, 400);
                                    } catch (Exception e) {
                                        ToastUtils.show(activity, getStringSafely(R.string.generate_qrcode_failed));
                                        return;
                                    }
                                    // The timestamp has one-second resolution, so two saves within
                                    // the same second produce the same file name.
                                    String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.CHINA)
                                            .format(new Date());
                                    String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/ulink/";
                                    String savedPath = saveDir + "ulink-qrcode-" + timestamp + ".jpg";
                                    if (FileUtil.saveBitmap(activity, bitmap, savedPath)) {
                                        copyImageToClipboard(savedPath);
                                    } else {
                                        ToastUtils.show(activity, getStringSafely(R.string.qrcode_save_failed));
                                    }
                                }
                            }

                        }).showRationale(true)
                        .request(0);
                break;
            // Copying may happen asynchronously: loadConfInvite fetches the external call text
            // first when it is not cached, and then calls copyMeetingInfo.
            case R.id.tv_copy_text:
                if (confInfo == null) {
                    ToastUtils.show(activity, "会议信息为空");
                } else {
                    loadConfInvite(confInfo.getId(), true);
                }
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                break;
            case R.id.tv_invite_cancel:
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                break;
            // Copies only the bare join URL; a null confInfo or an empty URL shows the link-empty
            // toast instead.
            case R.id.tv_copy_url:
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                String textToCopy = confInfo == null ? null : confInfo.getEmeeing_joinurl();
                if (TextUtils.isEmpty(textToCopy)) {
                    ToastUtils.show(activity, getStringSafely(R.string.link_empty));
                } else {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(getStringSafely(R.string.meeting_link), textToCopy);
                    cm.setPrimaryClip(clipData);
                    ToastUtils.show(activity, getStringSafely(R.string.copied_to_clipboard));
                }
                break;
            // Opens the SMS composer with the label and join URL as "sms_body". A null confInfo,
            // or no activity able to handle the intent, throws inside the try block and shows the
            // open-SMS-failed toast.
            case R.id.tv_sms_invite:
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                }
                try {
                    String textToInvite = confInfo.getEmeeing_joinurl();
                    if (TextUtils.isEmpty(textToInvite)) {
                        ToastUtils.show(activity, getStringSafely(R.string.link_empty));
                    } else {
                        smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.putExtra("sms_body", getStringSafely(R.string.meeting_link) + textToInvite);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        startActivity(smsIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, getStringSafely(R.string.open_sms_failed));
                }
                break;
        }
    }

    /**
     * Validates the new name on the server before renaming. On code 0 the dialog closes and the
     * hosting activity renames the participant; otherwise the server message is shown and the
     * dialog stays open. The input text is read again when the response arrives, so edits made
     * while waiting are the ones applied.
     */
    private void onRenameConfirm(View view, Dialog dialog) {
        EditText inputTxt = view.findViewById(R.id.et_name);
        if (selectedParticipant != null) {
            checkNickName(inputTxt.getText().toString(), new ActionCallback<Result<String>>() {

                @Override
                public void onSuccess(Result<String> result) {
                    if (result.getCode() == 0) {
                        dialog.dismiss();
                        renameInActivity(selectedParticipant.getId(), inputTxt.getText().toString());
                    } else {
                        ToastUtils.show(activity, result.getMessage());
                    }
                }

                @Override
                public void onFailure(OwtError error) {
                    ToastUtils.show(activity, error.errorMessage);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard whichever way the rename dialog closes.
     */
    private void onRenameDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * Closes the prompt before sending, then POSTs the participant's terminal name as "hostUuid"
     * to setHost; the result is reported only through postControlRequest's toasts.
     */
    private void onSetHostConfirm(View view, Dialog dialog) {
        dialog.dismiss();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("hostUuid", selectedParticipant.getTerminalName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = jsObj.toString();
        String url = Config.getVmsUrl() + "/admin/api/v2/control/" + confId + "/setHost";
        postControlRequest(url, body);
    }

    /**
     * Mutes or unmutes one participant, or everyone when called from the mute-all buttons with a
     * null id and isSip false. On ConferenceActivity, exceptions thrown by the call are caught and
     * their message shown. On SFUMeetingActivity a loading dialog stays up until the posted
     * callback stops it.
     */
    private void setParticipantAudio(boolean isMuteCommand, String participantId, boolean isSip) {
        if (activity instanceof ConferenceActivity) {
            try {
                ((ConferenceActivity) activity).muteParticipant(isMuteCommand, participantId, isSip);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(activity, e.getLocalizedMessage());
            }
        } else if (activity instanceof SFUMeetingActivity) {
            LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading));
            ((SFUMeetingActivity) activity).sendAllMute(isMuteCommand, participantId, new app.callback.ResultCallback<Void>() {
                private void showError(UlinkError error) {
                    LoadingProgressDialog.stopLoading();
                    ToastUtils.show(activity, error.errorMessage);
                }

                @Override
                public void onError(UlinkError ulinkError) {
                    postRunnable(() -> showError(ulinkError));
                }

                @Override
                public void onSuccess(Void unused) {
                    postRunnable(LoadingProgressDialog::stopLoading);
                }
            });
        }
    }

    /**
     * Refreshes only the two URL visibility flags from the conference info. The local confInfo
     * shadows the field, so the stored ConfInfo is never replaced, and a failure keeps the
     * previous flags.
     */
    private void fetchConfInfo(String confId) {
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .tag("queryConfInfo")
                .header("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .setCacheable(true)
                .build().enqueue(new ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onFailure(int i, String s) {

                    }

                    @Override
                    public void onResult(Result<ConfInfo> confInfoResult) {
                        if (confInfoResult.getCode() == 0 && confInfoResult.getData() != null) {
                            ConfInfo confInfo = confInfoResult.getData();
                            // An auth type of exactly 1 shows the URL; 0 or any other value hides
                            // it.
                            showMeetingUrl = confInfo.getJoinConfAuthType() == 1;
                            showLiveUrl = confInfo.getJoinLiveAuthType() == 1;
                        }
                    }
                });
    }

    /**
     * Sets up the reused sheet for one of three cases. If the selected participant is the host and
     * is the local user, only set-active is offered. SIP and terminal participants lose set-host,
     * hands-down and waiting-room. Everyone else gets all items, with hands-down only when their
     * hand is up and waiting-room only when it is open.
     */
    private void showHostPowerDialog() {
        boolean isMuted = !selectedParticipant.getAudio();
        boolean isHost = selectedParticipant.getHost();
        boolean isSpeaker = selectedParticipant.getSpeaker();
        boolean isHands = selectedParticipant.getHands();
        boolean isCallTheRoll = selectedParticipant.isCallTheRoll();
        // Built once; later calls only toggle items, which is why every branch sets each item
        // explicitly.
        if (hostPowerDialog == null) {
            hostPowerDialog = new BottomDialog(activity, R.layout.dialog_host_power);
            hostPowerDialog.setOnItemClickListener((view, tag) -> onHostPowerItemClick(view, tag));
        }
        if (isHost && TextUtils.equals(currentUuid, selectedParticipant.getTerminalName())) {
            hostPowerDialog.showItem(R.id.tv_set_active, true);
            hostPowerDialog.showItem(R.id.tv_set_host, false);
            hostPowerDialog.showItem(R.id.tv_set_audio, false);
            hostPowerDialog.showItem(R.id.tv_remove_participant, false);
            hostPowerDialog.showItem(R.id.tv_hands_down, false);
            hostPowerDialog.showItem(R.id.tv_move_waiting_room, false);
            hostPowerDialog.showItem(R.id.tv_call_the_roll, false);
        } else {
            if (isSipParticipant(selectedParticipant) || isTerminalPlatform(selectedParticipant)) {
                hostPowerDialog.showItem(R.id.tv_set_host, false);
                hostPowerDialog.showItem(R.id.tv_set_audio, true);
                hostPowerDialog.showItem(R.id.tv_remove_participant, true);
                // The label follows the current state: a muted participant is offered unmute.
                hostPowerDialog.changeItemText(R.id.tv_set_audio, isMuted ? R.string.set_unmute : R.string.set_mute);
                hostPowerDialog.showItem(R.id.tv_hands_down, false);
                hostPowerDialog.showItem(R.id.tv_move_waiting_room, false);
                hostPowerDialog.changeItemText(R.id.tv_call_the_roll, isCallTheRoll ? R.string.cancel_roll_call : R.string.call_the_roll);
                hostPowerDialog.showItem(R.id.tv_call_the_roll, isMcu && callTheRollEnabled);
            } else {
                hostPowerDialog.showItem(R.id.tv_set_host, true);
                hostPowerDialog.showItem(R.id.tv_set_audio, true);
                hostPowerDialog.showItem(R.id.tv_remove_participant, true);
                hostPowerDialog.changeItemText(R.id.tv_set_audio, isMuted ? R.string.set_unmute : R.string.set_mute);
                hostPowerDialog.showItem(R.id.tv_hands_down, isHands);
                hostPowerDialog.showItem(R.id.tv_move_waiting_room, waitingRoomOpened);
                hostPowerDialog.changeItemText(R.id.tv_call_the_roll, isCallTheRoll ? R.string.cancel_roll_call : R.string.call_the_roll);
                hostPowerDialog.showItem(R.id.tv_call_the_roll, isMcu && callTheRollEnabled);
            }
        }
        // Runs after every branch, so set-active visibility always ends up equal to isMcu; the
        // true set in the self-host branch is overwritten here.
        hostPowerDialog.showItem(R.id.tv_set_active, isMcu);
        hostPowerDialog.changeItemText(R.id.tv_set_active, isSpeaker ? R.string.unset_main_view : R.string.set_main_view);
        hostPowerDialog.show();
    }

    /**
     * Creates the invite sheet on first use and reuses it afterwards.
     */
    private void showInviteDialog() {
        if (inviteDialog == null) {
            inviteDialog = new BottomDialog(activity, R.layout.dialog_invite_method);
            inviteDialog.setOnItemClickListener((view, tag) -> onInviteMethodClick(view, tag));
        }
        inviteDialog.show();
    }

    /**
     * Inflates a fresh input view on each call and prefills it with the selected participant's
     * current user name.
     */
    private void showRenameDialog() {
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_rename, null);
        EditText inputTxt = v.findViewById(R.id.et_name);
        if (selectedParticipant != null) {
            inputTxt.setText(selectedParticipant.getUserName());
        }
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.rename_participant))
                .setContent(v)
                .setYesOnclickListener(getStringSafely(R.string.dialog_finish), (view, dialog) -> onRenameConfirm(view, dialog))
                .setNoOnclickListener(getStringSafely(R.string.dialog_cancel), (view, dialog) -> dialog.dismiss())
                .setOnDialogDismissListener(dialog -> onRenameDismiss(dialog))
                .show();
    }

    /**
     * Does nothing without a selection; otherwise substitutes the participant's name for "{name}"
     * in the prompt text.
     */
    private void showSetHostDialog() {
        if (selectedParticipant == null) {
            return;
        }
        String participantName = selectedParticipant.getUserName();
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.prompt))
                .setContent(getStringSafely(R.string.confirm_set_host).replace("{name}", participantName))
                .setLimitWidth(true)
                .setYesOnclickListener(getStringSafely(R.string.dialog_confirm), (view, dialog) -> onSetHostConfirm(view, dialog))
                .setNoOnclickListener(getStringSafely(R.string.dialog_cancel), (view, dialog) -> dialog.cancel())
                .show();
    }

    /**
     * Builds the list from the fields that initViews filled, then applies the host from the
     * arguments and any raised hands carried in confInfo.
     */
    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvParticipantList.setLayoutManager(layoutManager);
        participantAdapter = new ParticipantAdapter2(participants, currentUuid);
        participantAdapter.setParticipantClickListener(this);
        rvParticipantList.setAdapter(participantAdapter);
        updateHostVisibility(hostId);
        if (confInfo != null) {
            updateHands(confInfo.getHands());
        }
    }

    /**
     * 更新等候室
     */
    public void updateWaitingRoomItem(boolean isOpen) {
        // Stores the flag for the next time the sheet opens, and also updates the item at once if
        // the sheet is showing.
        waitingRoomOpened = isOpen;
        if (hostPowerDialog != null && hostPowerDialog.isShowing()) {
            hostPowerDialog.showItem(R.id.tv_move_waiting_room, isOpen);
        }
    }

    /**
     * Like the other adapter delegates, this needs initData to have created participantAdapter.
     */
    public void addParticipant(ParticipantInfo participantInfo) {
        participantAdapter.addOrUpdateParticipant(participantInfo);
    }

    /**
     * Returns 0 before initData has created the adapter, so it is usable at any time.
     */
    public int getParticipantCount() {
        return participantAdapter != null ? participantAdapter.getItemCount() : 0;
    }

    /**
     * Stores the tapped participant as the target for every host action; a null participant shows
     * a toast instead of the sheet.
     */
    @Override
    public void onParticipantClick(View view, ParticipantInfo info) {
        selectedParticipant = info;
        if (selectedParticipant != null) {
            showHostPowerDialog();
        } else {
            ToastUtils.show(activity, "选中用户为空");
        }
    }

    /**
     * Returns whatever the adapter removed for that id.
     */
    public ParticipantInfo removeParticipant(String participantId) {
        return participantAdapter.removeParticipant(participantId);
    }

    /**
     * Mute-all and unmute-all pass a null participant id and also close the host-power sheet if it
     * is open.
     */
    @OnClick({R.id.tv_invite, R.id.tv_all_mute, R.id.tv_all_unmute})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                showInviteDialog();
                break;
            case R.id.tv_all_mute:
                setParticipantAudio(true, null, false);
                if (hostPowerDialog != null) {
                    hostPowerDialog.dismiss();
                }
                break;
            case R.id.tv_all_unmute:
                setParticipantAudio(false, null, false);
                if (hostPowerDialog != null) {
                    hostPowerDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refits both reusable sheets to the new window size after rotation or another configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (hostPowerDialog != null) {
            hostPowerDialog.fitWindows();
        }
        if (inviteDialog != null) {
            inviteDialog.fitWindows();
        }
    }

    /**
     * Dismisses both sheets and cancels the pending conference-info and invite GET requests by
     * their tags.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        if (hostPowerDialog != null) {
            hostPowerDialog.dismiss();
        }
        HttpClient2.cancel("queryConfInfo");
        HttpClient2.cancel("getConfInvite");
    }

    /**
     * Refetches the conference info each time the fragment becomes visible, so the copied text
     * follows the current URL auth settings.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fetchConfInfo(confId);
        }
    }

    public void updateCallTheRoll(String participantId) {
        participantAdapter.updateCallTheRoll(participantId);
    }

    /**
     * A null list is ignored and leaves the raised hands as they were.
     */
    public void updateHands(ArrayList<String> hands) {
        if (hands != null) {
            participantAdapter.updateHandsRaised(hands);
        }
    }

    /**
     * Shows the mute-all buttons only when the local user is the host, and passes the new host to
     * the adapter.
     */
    public void updateHostVisibility(String host) {
        if (TextUtils.equals(currentUuid, host)) {
            tvAllMute.setVisibility(View.VISIBLE);
            tvAllUnMute.setVisibility(View.VISIBLE);
        } else {
            tvAllMute.setVisibility(View.GONE);
            tvAllUnMute.setVisibility(View.GONE);
        }
        participantAdapter.updateHost(host);
    }

    public void setParticipantVideo(String participantId, boolean isVideoOpen) {
        participantAdapter.updateVideoStatus(participantId, isVideoOpen);
    }

    public void updateParticipantTrack(ParticipantInfo participantInfo, MediaConstraints.TrackKind trackKind) {
        participantAdapter.updateMediaStatus(participantInfo, trackKind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_joined_room;
    }

    public void updateParticipantNickname(String participantId, String newNickname) {
        participantAdapter.updateUserName(participantId, newNickname);
    }

    /**
     * Forwards the audio state to the adapter's updateSharingStatus.
     */
    public void updateParticipantAudio(String participantId, boolean isAudioOpen) {
        participantAdapter.updateSharingStatus(participantId, isAudioOpen);
    }

    /**
     * Reads the arguments into fields and keeps only participants who are not waiting. Then it
     * checks the roll-call permission, fetches the URL flags and preloads the invite text without
     * copying.
     */
    @Override
    public void initViews() {
        participants = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isMcu = bundle.getBoolean("isMCU", false);
            currentUuid = bundle.getString("uuid", "");
            confId = bundle.getString("confId", "");
            hostId = bundle.getString("host", "");
            confInfo = bundle.getParcelable("confInfo");
            waitingRoomOpened = bundle.getBoolean("waitingRoomOpened", false);
            List<ParticipantInfo> infos = bundle.getParcelableArrayList("participants");
            // Under ConferenceActivity the static participantInfos list replaces the list from the
            // arguments, even when that static list is null.
            if (activity instanceof ConferenceActivity) {
                infos = ConferenceActivity.participantInfos;
            }
            if (infos != null) {
                for (ParticipantInfo info : infos) {
                    if (!info.isWaiting()) {
                        participants.add(info);
                    }
                }
            }
        }
        callTheRollEnabled = UserSession.hasPermission("conf:CallTheRoll");
        fetchConfInfo(confId);
        loadConfInvite(confId, false);
    }

    /**
     * Forwards the id to the adapter's updateSpeaker.
     */
    public void updateParticipantStatus(String participantId) {
        participantAdapter.updateSpeaker(participantId);
    }

}
