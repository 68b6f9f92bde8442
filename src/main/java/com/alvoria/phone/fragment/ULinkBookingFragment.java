/*
 * Books a new conference or edits an existing one through the VMS admin API. initViews and
 * initData choose the mode from confId. An empty id prepares the date pickers, the default
 * participant list and the create button. A non-empty id fetches the conference, and
 * onConfInfoLoaded then fills every control and shows the update button. Tenant license and tenant
 * info responses arrive asynchronously: they decide whether the live and record switches appear
 * and whether a meeting account must be picked. createRoom validates the form, waits for
 * loadAllConfigs, then either posts a new conference or saves changes, using a reduced body once
 * the meeting has started.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import api.model.ConferenceTemplate;
import api.model.Result;
import api.model.Tenant;
import api.model.Terminal;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.MeetingConfigActivity;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.view.BottomDialog;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class ULinkBookingFragment extends BaseBookingFragment {

    @BindView(R.id.tv_meeting_account_type)
    TextView tvMeetingAccountType;
    @BindView(R.id.tv_meeting_account_holder)
    View meetingAccountHolder;
    @BindView(R.id.tv_enterprise_account)
    TextView tvAccount;
    @BindView(R.id.meeting_account_views)
    Group meetingAccountViews;
    @BindView(R.id.tv_enterprise_account_title)
    TextView tvEnterpriseAccountTitle;

    @BindView(R.id.sc_living)
    SwitchCompat scLiving;
    @BindView(R.id.tv_living)
    TextView tvLiving;
    @BindView(R.id.sc_recording)
    SwitchCompat scRecording;
    @BindView(R.id.tv_recording)
    TextView tvRecording;
    @BindView(R.id.sc_password)
    SwitchCompat scPassword;
    @BindView(R.id.et_meeting_password)
    EditText etMeetingPassword;
    @BindView(R.id.iv_refresh_password)
    ImageView ivRefreshPassword;

    @BindView(R.id.group_config)
    Group groupConfig;
    /**
     * Filled only from a loaded conference, and passed back to applyParametersConfig after a
     * successful update of a meeting that has not started.
     */
    private boolean livingEnabled;
    private boolean recordingEnabled;
    /**
     * Read from MmkvStore key "pwd_length" with a default of 0. It sets both the minimum length
     * createRoom accepts and the number of generated digits. At 0 the length filter admits no
     * typed characters and generated passwords are empty.
     */
    private int passwordLength;
    /**
     * Stays null until the account picker returns a room or an existing conference is loaded. A
     * change of account type resets it to null, so createRoom rejects the form until a room is
     * picked again.
     */
    private CloudRoomSelector selectedCloudRoom;
    /**
     * Set from the tenant info response. While false, which includes the time before that response
     * arrives, a meeting account is mandatory. While true, the request bodies carry no
     * cloudRoomId.
     */
    private boolean autoCloudRoom;

    /**
     * Copies a fetched conference into the form for editing. The template for the first meeting
     * type is rebuilt from the conference's own template id and config. The sub-conference
     * template is added only when the conference has sub-conferences and more than one meeting
     * type is defined; with the single type returned by getMeetingTypes here, that branch does not
     * run. The account type and account fields are made unclickable, so an existing meeting keeps
     * its cloud room.
     */
    @Override
    public void onConfInfoLoaded(ConfInfo confInfo) {
        livingEnabled = isJoinAudioEnabled(confInfo);
        recordingEnabled = isJoinVideoEnabled(confInfo);
        selectedUsers = toUserSelectors(confInfo.getParticipants());
        selectedRooms = toRoomSelectors(confInfo.getParticipants());

        // Both Calendars are shared with the base class. They must be set before initDatePickers
        // and before the time labels are formatted.
        startTime.setTimeInMillis(confInfo.getStartTime());
        endTime.setTimeInMillis(confInfo.getEndTime());

        passwordLength = MmkvStore.getInt("pwd_length", 0);

        initDatePickers();

        getTemplates().put(getMeetingTypes()[0], new Template(confInfo.getFkTemplateConfig(), "Ulink建会模板", getMeetingTypes()[0], confInfo.getParametersConfig()));
        if (confInfo.getSubConferenceList() != null && confInfo.getSubConferenceList().size() > 0 && getMeetingTypes().length > 1) {
            ConfInfo.SubConf subConf = confInfo.getSubConferenceList().get(0);
            getTemplates().put(getMeetingTypes()[1], new Template(subConf.getSubConfConfigTemplateId(), "腾讯会议建会模板", getMeetingTypes()[1], subConf.getSubConfConfig()));
        }
        LogUtils.logDebug("EMCUBookingFragment", "要修改的会议模板：" + JsonUtils.toJson(getTemplates()));
        etMeetingName.setText(confInfo.getDescription());
        // The switch is checked before the PIN text is set because enablePassword fires on the
        // change and writes random digits into the field. Setting the PIN afterwards keeps the
        // stored value.
        if (!TextUtils.isEmpty(confInfo.getPin())) {
            scPassword.setChecked(true);
            etMeetingPassword.setVisibility(View.VISIBLE);
            ivRefreshPassword.setVisibility(View.VISIBLE);
            etMeetingPassword.setText(confInfo.getPin());
        }
        tvAccount.setText(confInfo.getCloudRoomName());
        meetingAccountHolder.setClickable(false);
        tvMeetingAccountType.setClickable(false);
        tvMeetingAccountType.setTextColor(Color.GRAY);
        // A cloud room type of "0" shows the company account label; any other value, including
        // null, shows the personal account label. The next line uses the same rule, written with
        // the test negated.
        tvMeetingAccountType.setText("0".equals(confInfo.getCloudRoomType())?R.string.company_account:R.string.personal_conference_account);
        tvEnterpriseAccountTitle.setText(!"0".equals(confInfo.getCloudRoomType())?R.string.personal_conference_account:R.string.company_account);
        // Marks the loaded room as the selection, so createRoom's account check passes when edits
        // are saved.
        selectedCloudRoom = new CloudRoomSelector(true, confInfo.getCloudRoomId(), confInfo.getCloudRoomName());
        btnCreateRoom.setVisibility(View.GONE);
        btnUpdateRoom.setVisibility(View.VISIBLE);
        btnUpdateRoom.setEnabled(true);

        tvMeetingStartTime.setText(DateUtils.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"));
        tvMeetingEndTime.setText(DateUtils.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm"));
        etMeetingPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        scLiving.setChecked(confInfo.isLive());
        scRecording.setChecked(confInfo.isRecord());
        groupConfig.setVisibility(View.VISIBLE);
        setUserList(selectedUsers);
        setRoomList(selectedRooms);
    }

    /**
     * Shared by the create and update buttons. Checks run in order, and the first failure shows a
     * toast and stops. The end time must be strictly after the start: with a start of 10:00 and an
     * end of 10:00 the form is rejected. The end must also not lie in the past. A room is required
     * unless the tenant assigns one automatically. A checked password must have at least
     * passwordLength characters. Submission starts only after loadAllConfigs succeeds, and the id
     * of the clicked view picks create or update.
     */
    @OnClick({R.id.btn_create_room, R.id.btn_update_room})
    public void createRoom(final View view) {
        if (startTime.after(endTime) || startTime.equals(endTime)) {
            ToastUtils.show(activity, "结束时间必须大于开始时间");
            return;
        }
        if (endTime.before(Calendar.getInstance())) {
            ToastUtils.show(activity, "结束时间不能小于当前时间");
            return;
        }
        if (!autoCloudRoom && selectedCloudRoom == null) {
            ToastUtils.show(activity, "请选择一个会议账号");
            return;
        }
        if (scPassword.isChecked() && etMeetingPassword.getText().length() < passwordLength) {
            ToastUtils.show(activity, "密码位数不能少于" + passwordLength + "位");
            return;
        }
        loadAllConfigs(new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (view.getId() == R.id.btn_create_room) {
                    submitCreateRoom();
                } else {
                    saveMeetingChanges();
                }
            }

            @Override
            public void onFailure(OwtError owtError) {
                ToastUtils.show(activity, owtError.errorMessage);
            }
        });
    }

    /**
     * isPressed separates taps from setChecked calls made in code, such as those in
     * onConfInfoLoaded. Once the meeting has started, a tap is undone by toggling the switch back.
     */
    @OnCheckedChanged({R.id.sc_living, R.id.sc_recording})
    public void enableLivingAndRecording(CompoundButton compoundButton, boolean on) {
        if (compoundButton.isPressed() && meetingStarted) {
            compoundButton.toggle();
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
        }
    }

    /**
     * A new random password of passwordLength digits is written on every change, including when
     * the switch is turned off. The hidden field then still holds digits, but the body builders
     * send an empty PIN whenever the switch is off.
     */
    @OnCheckedChanged(R.id.sc_password)
    public void enablePassword(CompoundButton compoundButton, boolean enabled) {
        etMeetingPassword.setText(generateRandomDigits(passwordLength));
        etMeetingPassword.setVisibility(enabled ? View.VISIBLE : View.GONE);
        ivRefreshPassword.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Only resultCode 1 is handled; requestCode is not checked. A returned room that carries a
     * tenant conference template replaces the template stored under that template's type code.
     * Later request bodies therefore use the room's template config.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data == null) {
                return;
            }
            // Overwrites the current selection even when the extra is missing. In that case
            // selectedCloudRoom becomes null and the account label keeps its old text.
            selectedCloudRoom = data.getParcelableExtra("result");
            if (selectedCloudRoom == null) {
                return;
            }
            if (selectedCloudRoom.getTenant() != null && selectedCloudRoom.getTenant().getConferenceTemplate() != null) {
                ConferenceTemplate template = selectedCloudRoom.getTenant().getConferenceTemplate();
                getTemplates().put(template.getTypecode(), new Template(template.getId(), template.getName(), template.getTypecode(), template.getConfigstr()));
                LogUtils.logDebug("EMCUBookingFragment", "configStr=" + template.getConfigstr());
            }
            tvAccount.setText(selectedCloudRoom.getName());
            groupConfig.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_meeting_account_type)
    public void openAccountTypeDialog() {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        // The personal account entry is hidden when there is no current user or the user has no
        // cloud rooms, so only the company choice remains.
        BottomDialog dialog = new BottomDialog(activity, R.layout.dialog_account_type);
        if (currentUser == null || currentUser.getCloudRooms() == null || currentUser.getCloudRooms().size() == 0) {
            dialog.showItem(R.id.tv_personal_account, false);
        }
        dialog.setOnItemClickListener((v, accountName) -> {
            onAccountTypeSelected(dialog, v, accountName);
        });
        dialog.show();
    }

    /**
     * Both choices clear the account text and the selected room, so the user must pick an account
     * of the new type. A click on any other view only dismisses the dialog.
     */
    private void onAccountTypeSelected(BottomDialog dialog, View v, String type) {
        if (v.getId() == R.id.tv_personal_account) {
            tvMeetingAccountType.setText(R.string.personal_conference_account);
            tvEnterpriseAccountTitle.setText(R.string.personal_conference_account);
            tvAccount.setHint(R.string.please_select_company_account);
            tvAccount.setText("");
            selectedCloudRoom = null;
        } else if (v.getId() == R.id.tv_enterprise_account) {
            tvMeetingAccountType.setText(R.string.company_account);
            tvEnterpriseAccountTitle.setText(R.string.company_account);
            tvAccount.setHint(R.string.please_select_company_account);
            tvAccount.setText("");
            selectedCloudRoom = null;
        }
        dialog.dismiss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_emcu_booking;
    }

    /**
     * Shows a loading dialog while loadAllConfigs runs, then opens MeetingConfigActivity with the
     * current templates and config options under request code 999. The dialog is stopped on both
     * success and failure.
     */
    @OnClick(R.id.iv_config)
    public void openConfig() {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        LoadingProgressDialog.showLoading(activity);
        loadAllConfigs(new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                LoadingProgressDialog.stopLoading();
                Intent intent = new Intent(activity, MeetingConfigActivity.class);
                intent.putExtra("MEETING_TEMPLATE", getTemplates());
                intent.putExtra("CONFIG_OPTIONS", getConfigOptions());
                startActivityForResult(intent, 999);
            }

            @Override
            public void onFailure(OwtError owtError) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(activity, owtError.errorMessage);
            }
        });
    }

    /**
     * Passes the current selection and a time window to the account picker, which answers through
     * onActivityResult. With start-now checked the window runs from now to now plus 3600 * 1000 =
     * 3,600,000 ms, one hour. Otherwise it uses the chosen start and end times.
     */
    @OnClick(R.id.tv_enterprise_account)
    public void openEnterpriseAccountActivity() {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("account_selected", selectedCloudRoom);
        intent.putExtra("content_type", 1);
        if (scStartNow.isChecked()) {
            final long currentTimeMillis = new Date().getTime();
            intent.putExtra("start_time", currentTimeMillis);
            intent.putExtra("end_time", currentTimeMillis + 3600 * 1000);
        } else {
            intent.putExtra("start_time", startTime.getTime().getTime());
            intent.putExtra("end_time", endTime.getTime().getTime());
        }
        // account_type is 1 only when the label text equals this exact literal; every other text
        // sends 0.
        if ("个人账号".equals(tvMeetingAccountType.getText().toString())) {
            intent.putExtra("account_type", 1);
        } else {
            intent.putExtra("account_type", 0);
        }

        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.iv_refresh_password)
    public void refreshPassword() {
        etMeetingPassword.setText(generateRandomDigits(passwordLength));
    }

    /**
     * Builds size characters, each from its own SecureRandom.nextInt(9) call. A size of 0 or less
     * returns an empty string.
     */
    private String generateRandomDigits(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(new SecureRandom().nextInt(9));
        }
        return sb.toString();
    }

    // Copy of the request body with the meeting password masked, for logging
    private static String hidePassword(JSONObject bodyJson) {
        try {
            JSONObject copy = new JSONObject(bodyJson.toString());
            for (JSONObject json : new JSONObject[]{copy, copy.optJSONObject("baseInfo")}) {
                if (json == null) {
                    continue;
                }
                if (json.has("pin")) {
                    json.put("pin", "***");
                }
                if (json.has("password")) {
                    json.put("password", "***");
                }
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The first meeting type's config and template id go into scalar fields. Every further type i
     * is appended at index i - 1 of two parallel arrays, one of template ids and one of configs.
     * For example, with three types the arrays hold two entries each, in type order. With no
     * meeting types nothing is added. Each value comes from getTemplateConfig and getTemplateId
     * for that type. Returns the same object it was given.
     */
    protected JSONObject putTemplateConfigs(JSONObject bodyJson) throws JSONException {
        if (getMeetingTypes().length == 1) {
            bodyJson.put("all_conference_type", getAllConferenceType());
            bodyJson.put("parametersConfig", getTemplateConfig(getMeetingTypes()[0]));
            bodyJson.put("fkTemplateconfig", getTemplateId(getMeetingTypes()[0]));
        } else if (getMeetingTypes().length > 1) {
            bodyJson.put("all_conference_type", getAllConferenceType());
            bodyJson.put("parametersConfig", getTemplateConfig(getMeetingTypes()[0]));
            bodyJson.put("fkTemplateconfig", getTemplateId(getMeetingTypes()[0]));
            JSONArray templateIdArray = new JSONArray();
            for (int i = 1; i < getMeetingTypes().length; i++) {
                templateIdArray.put(getTemplateId(getMeetingTypes()[i]));
            }
            JSONArray configArray = new JSONArray();
            for (int i = 1; i < getMeetingTypes().length; i++) {
                configArray.put(getTemplateConfig(getMeetingTypes()[i]));
            }
            bodyJson.put("subConfConfigTemplateIds", templateIdArray);
            bodyJson.put("subConfConfigs", configArray);
        }
        return bodyJson;
    }

    /**
     * Reads every value from the current controls. Precondition: when autoCloudRoom is false,
     * selectedCloudRoom must be non-null, which createRoom checks first. A null cloudRoomId passed
     * to Android's JSONObject.put removes the key, so auto-assigned rooms send no cloudRoomId
     * field. A JSONException is only logged, and the body built up to that point is still
     * returned.
     */
    private JSONObject buildCreateRoomJson() {
        final String roomName = etMeetingName.getText().toString();
        final String cloudRoomId = autoCloudRoom ? null : selectedCloudRoom.getId();
        final long startTime = this.startTime.getTime().getTime();
        final long endTime = this.endTime.getTime().getTime();
        final boolean instantMeeting = scStartNow.isChecked();
        final boolean living = scLiving.isChecked();
        final boolean recording = scRecording.isChecked();
        final String password = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        JSONObject bodyJson = new JSONObject();
        JSONArray scheduleArray = new JSONArray();
        JSONArray participantsArray = new JSONArray();
        try {
            // Users get participant type 1 and empty strings in place of a null name, email or
            // mobile number.
            for (UserSelector user : selectedUsers) {
                JSONObject userJson = new JSONObject();
                userJson.put("type", 1);
                userJson.put("id", user.getId());
                userJson.put("name", user.getName() == null ? "" : user.getName());
                userJson.put("priority", 0);
                userJson.put("email", user.getEmail() == null ? "" : user.getEmail());
                userJson.put("mobilephone", user.getMobilephone() == null ? "" : user.getMobilephone());
                userJson.put("roleType", 1);
                userJson.put("noticeType", 1);
                participantsArray.put(userJson);
            }
            // Rooms get participant type 0 and a callInfo array with one entry per terminal. A
            // room with no terminals sends an empty array.
            for (CloudRoomSelector cr : selectedRooms) {
                JSONArray terminalArray = new JSONArray();
                if (cr.getTerminals() != null) {
                    for (Terminal terminal : cr.getTerminals()) {
                        JSONObject terminalJson = new JSONObject();
                        terminalJson.put("terminalTag", terminal.getName());
                        terminalJson.put("address", terminal.getCallnumber());
                        terminalArray.put(terminalJson);
                    }
                }
                JSONObject crJson = new JSONObject();
                crJson.put("type", 0);
                crJson.put("id", cr.getId());
                crJson.put("name", cr.getName());
                crJson.put("alias", cr.getAlias());
                crJson.put("priority", 0);
                crJson.put("roleType", 1);
                crJson.put("noticeType", 1);
                crJson.put("callInfo", terminalArray);
                participantsArray.put(crJson);
            }
            // The schedule is an array that always holds exactly one start and end pair, in
            // milliseconds.
            JSONObject scheduleJson = new JSONObject();
            scheduleJson.put("startTime", startTime);
            scheduleJson.put("endTime", endTime);
            scheduleArray.put(scheduleJson);
            this.putTemplateConfigs(bodyJson);
            bodyJson.put("record", recording);
            bodyJson.put("live", living);
            bodyJson.put("tenantId", tenantId);
            bodyJson.put("description", roomName);
            bodyJson.put("type", getConferenceType());
            bodyJson.put("cloudRoomId", cloudRoomId);
            bodyJson.put("schedule", scheduleArray);
            bodyJson.put("participants", participantsArray);
            bodyJson.put("instant", instantMeeting);
            bodyJson.put("pin", password);
            bodyJson.put("noticeType", 2);
            bodyJson.put("remark", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyJson;
    }

    /**
     * getConferenceType goes into the create body's "type" field, and getAllConferenceType fills
     * "all_conference_type" through putTemplateConfigs.
     */
    public int getConferenceType() {
        return 3;
    }

    public String getAllConferenceType() {
        return "3";
    }

    /**
     * On success code 0, the first entry of data.conferences is parsed and its id is fetched again
     * with fetchConfInfo. Code 2002 shows a message built by buildBusyErrorMessage from the
     * response. Any other code shows the server message. A missing data object or an empty
     * conferences array throws inside the try, which shows a parse-failure toast and closes the
     * booking activity. onStart and onFinish show and stop the loading dialog under the
     * "createRoom" tag.
     */
    private void submitCreateRoom() {
        JSONObject bodyJson = this.buildCreateRoomJson();
        LogUtils.logDebug("EMCUBookingFragment", "createRoom: " + hidePassword(bodyJson));
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("createRoom")
                .async(true)
                .jsonBody(bodyJson)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity,
                                getStringSafely(R.string.loading), "createRoom");
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            int code = resultObj.optInt("code", -1);
                            if (code == 0) {
                                ToastUtils.show(activity,
                                        getStringSafely(R.string.conference_reserve_success));
                                JSONObject confObj = resultObj.optJSONObject("data");
                                JSONArray confArr = confObj.optJSONArray("conferences");
                                JSONObject confsonObj = (JSONObject) confArr.get(0);
                                ConfInfo confInfo = JsonUtils.fromJson(confsonObj.toString(), ConfInfo.class);
                                fetchConfInfo(confInfo.getId(), true);
                            } else if (code == 2002) {
                                ToastUtils.show(activity, buildBusyErrorMessage(resultObj));
                            } else {
                                ToastUtils.show(activity,
                                        resultObj.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(activity, "解析失败");
                            finishBookingActivity();
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtils.show(activity, msg);
                    }
                });
    }

    /**
     * Defines a single meeting type, so templates are stored under "03" and putTemplateConfigs
     * takes its single-type branch.
     */
    @Override
    public String[] getMeetingTypes() {
        return new String[]{"03"};
    }

    @Override
    public boolean needsTemplateQuery() {
        // A template query is needed unless the arguments carry a non-empty "ulink_confid".
        return getArguments() == null || getArguments().getString("ulink_confid", "").isEmpty();
    }

    /**
     * Uses the tenant id kept in MmkvStore, with an empty default. A non-zero code or a missing
     * data object is ignored silently, which leaves the live and record switches as the layout
     * sets them. Only a transport error shows a toast.
     */
    private void loadTenantLicense() {
        String tenantId = MmkvStore.getString("tenant_id", "");
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getTenantLicense/" + tenantId)
                .addHeader("Authorization", Config.getVmsToken())
                .async(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            final JSONObject response = new JSONObject(s);
                            if (response.optInt("code", -1) != 0) {
                                return;
                            }
                            final JSONObject data = response.optJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            // The key is read exactly as the server spells it.
                            final JSONObject feature = data.optJSONObject("licese");
                            applyLicenseFeatures(feature);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtils.show(activity, "获取License失败：" + msg);
                    }
                });
    }

    /**
     * A feature is shown only when its conference count parses above 0 and DateUtils.compareDate
     * returns 1 for the feature date against today, both in yyyy-MM-dd form. Missing counts
     * default to "0", so absent features stay hidden. Live additionally needs the
     * "conf:liveButton" permission; recording has no permission check.
     */
    private void applyLicenseFeatures(JSONObject feature) {
        if (feature == null) {
            return;
        }
        final String livingConfNum = feature.optString("FEATURE_LIVING_CONFNUM", "0");
        final String livingDate = feature.optString("FEATURE_LIVING", "");
        final String recordingConfNum = feature.optString("FEATURE_RECORDING_CONFNUM", "0");
        final String recordingDate = feature.optString("FEATURE_RECORDING", "");
        boolean enableLiving = false;
        boolean enableRecording = false;
        if (NumberUtils.parseInt(livingConfNum) > 0) {
            if (DateUtils.compareDate(livingDate, DateUtils.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd") == 1) {
                enableLiving = true;
            }
        }
        if (NumberUtils.parseInt(recordingConfNum) > 0) {
            if (DateUtils.compareDate(recordingDate, DateUtils.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd") == 1) {
                enableRecording = true;
            }
        }
        boolean showLiving = UserSession.hasPermission("conf:liveButton");
        tvLiving.setVisibility(enableLiving && showLiving ? View.VISIBLE : View.GONE);
        scLiving.setVisibility(enableLiving && showLiving  ? View.VISIBLE : View.GONE);
        tvRecording.setVisibility(enableRecording ? View.VISIBLE : View.GONE);
        scRecording.setVisibility(enableRecording ? View.VISIBLE : View.GONE);
    }

    /**
     * Transport errors are ignored, which leaves autoCloudRoom false. The account views are only
     * ever hidden here, never shown again, so they stay as laid out when the tenant does not
     * auto-assign rooms.
     */
    private void loadTenantInfo() {
        String tenantId = MmkvStore.getString("tenant_id", "");
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getTenant/" + tenantId)
                .addHeader("Authorization", Config.getVmsToken())
                .responseType(new TypeToken<Result<Tenant>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .async(true)
                .build()
                .enqueue(new ResultCallback<Result<Tenant>>() {

                    @Override
                    public void onError(int error, String msg) {

                    }

                    @Override
                    public void onResult(Result<Tenant> response) {
                        if (response.getData() != null) {
                            autoCloudRoom = response.getData().isAutoCloudRoom() == 1;
                            if(autoCloudRoom) {
                                meetingAccountViews.setVisibility(View.GONE);
                                groupConfig.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * With no confId the form is set up for a new meeting. Otherwise the conference is fetched,
     * and onConfInfoLoaded fills the form later. License and tenant info are requested in both
     * modes.
     */
    @Override
    public void initData() {
        if (TextUtils.isEmpty(confId)) {
            initDatePickers();
            btnCreateRoom.setVisibility(View.VISIBLE);
            btnUpdateRoom.setVisibility(View.GONE);

            tvMeetingStartTime.setText(DateUtils.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"));
            tvMeetingEndTime.setText(DateUtils.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            // Uses the passwordLength that initViews reads from MmkvStore in create mode.
            etMeetingPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        } else {
            fetchConfInfo(confId, false);
        }
        loadTenantLicense();
        loadTenantInfo();
    }

    /**
     * The default participant list loads asynchronously. Until it arrives, selectedUsers is an
     * empty list, so a body built early sends no users. In edit mode the lists and passwordLength
     * come from onConfInfoLoaded instead.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (TextUtils.isEmpty(confId)) {
            selectedUsers = new ArrayList<>();
            loadParticipantsByToken(new ActionCallback<ArrayList<UserSelector>>() {
                @Override
                public void onSuccess(ArrayList<UserSelector> userSelectors) {
                    selectedUsers = userSelectors;
                    setUserList(selectedUsers);
                }

                @Override
                public void onFailure(OwtError owtError) {
                    ToastUtils.show(activity, owtError.errorMessage);
                }
            });
            selectedRooms = new ArrayList<>();

            passwordLength = MmkvStore.getInt("pwd_length", 0);
            loadCurrentUser();
        }
    }

    /**
     * 构建已开始会议的信息bodyJson
     */
    private JSONObject buildStartedMeetingJson() {
        // Only the description, end time and password are sent for a meeting already in progress.
        // The keys "desc" and "password" differ from the "description" and "pin" keys used before
        // the start.
        final String confSite = etMeetingName.getText().toString();
        final long endTime = this.endTime.getTime().getTime();
        final String confPwd = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("desc", confSite);
            bodyJson.put("endTime", endTime);
            bodyJson.put("password", confPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyJson;
    }

    /**
     * 构建未开始会议的修改信息的bodyJson
     */
    private JSONObject buildUpdateRoomJson() {
        // Same participant encoding as buildCreateRoomJson. Schedule, account, template and option
        // fields are nested under "baseInfo", and confId is sent as both "id" and
        // "confIdForNotice". The same precondition on selectedCloudRoom applies, and a
        // JSONException likewise returns whatever was built.
        final String confSite = etMeetingName.getText().toString();
        final String cloudRoomId = autoCloudRoom ? null : selectedCloudRoom.getId();
        final long startTime = this.startTime.getTime().getTime();
        final long endTime = this.endTime.getTime().getTime();
        final boolean instantMeeting = scStartNow.isChecked();
        final boolean living = scLiving.isChecked();
        final boolean recording = scRecording.isChecked();
        final String confPwd = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        JSONObject userJson;
        JSONArray systems;
        JSONObject baseJson = new JSONObject();
        JSONObject resultJson = new JSONObject();
        JSONArray participantsArray = new JSONArray();
        try {
            for (UserSelector user : selectedUsers) {
                userJson = new JSONObject();
                userJson.put("type", 1);
                userJson.put("id", user.getId());
                userJson.put("name", user.getName() == null ? "" : user.getName());
                userJson.put("priority", 0);
                userJson.put("email", user.getEmail() == null ? "" : user.getEmail());
                userJson.put("mobilephone", user.getMobilephone() == null ? "" : user.getMobilephone());
                userJson.put("roleType", 1);
                userJson.put("noticeType", 1);
                participantsArray.put(userJson);
            }
            for (CloudRoomSelector cr : selectedRooms) {
                systems = new JSONArray();
                if (cr.getTerminals() != null) {
                    for (Terminal terminal : cr.getTerminals()) {
                        JSONObject terminalJson = new JSONObject();
                        terminalJson.put("terminalTag", terminal.getName());
                        terminalJson.put("address", terminal.getCallnumber());
                        systems.put(terminalJson);
                    }
                }
                JSONObject crJson = new JSONObject();
                crJson.put("type", 0);
                crJson.put("id", cr.getId());
                crJson.put("name", cr.getName());
                crJson.put("alias", cr.getAlias());
                crJson.put("priority", 0);
                crJson.put("roleType", 1);
                crJson.put("noticeType", 1);
                crJson.put("callInfo", systems);
                participantsArray.put(crJson);
            }
            putTemplateConfigs(baseJson);
            baseJson.put("startTime", startTime);
            baseJson.put("endTime", endTime);
            baseJson.put("description", confSite);
            baseJson.put("cloudRoomId", cloudRoomId);
            baseJson.put("instant", instantMeeting);
            baseJson.put("pin", confPwd);
            baseJson.put("live", living);
            baseJson.put("record", recording);

            resultJson.put("id", confId);
            resultJson.put("baseInfo", baseJson);
            resultJson.put("participants", participantsArray);
            resultJson.put("confIdForNotice", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * A started meeting posts the reduced body to saveConferenceInfo. Otherwise the full body is
     * PUT to the conference endpoint. On code 0 of the PUT, applyParametersConfig receives the
     * sent body with the two flags from the loaded conference before the activity closes. Code
     * 2002 and other codes show a message and keep the form open. A parse failure closes the
     * activity.
     */
    private void saveMeetingChanges() {
        if (meetingStarted) {
            final JSONObject bodyJson = buildStartedMeetingJson();
            LogUtils.logDebug("EMCUBookingFragment", "已开始会议，修改之后的会议信息：" + hidePassword(bodyJson));
            updateStartedMeeting(confId, bodyJson);
        } else {
            final JSONObject bodyJson = buildUpdateRoomJson();
            LogUtils.logDebug("EMCUBookingFragment", "未开始会议，修改之后的会议信息：" + hidePassword(bodyJson));
            HttpClient2.put()
                    .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                    .addHeader("Authorization", Config.getVmsToken())
                    .tag("updateRoom")
                    .async(true)
                    .jsonBody(bodyJson)
                    .build()
                    .enqueue(new StringListener() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            LoadingProgressDialog.stopLoading();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            LoadingProgressDialog.showLoading(activity,
                                    getStringSafely(R.string.loading), "updateRoom");
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                final JSONObject result = new JSONObject(response);
                                final int code = result.optInt("code", -1);
                                if (code == 0) {
                                    ToastUtils.show(activity,
                                            getStringSafely(R.string.edit_successfully));
                                    applyParametersConfig(bodyJson, livingEnabled, recordingEnabled);
                                    finishBookingActivity();
                                } else if (code == 2002) {
                                    ToastUtils.show(ULinkBookingFragment.this.activity,
                                            buildBusyErrorMessage(result));
                                } else {
                                    ToastUtils.show(activity,
                                            result.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show(activity, "解析失败");
                                finishBookingActivity();
                            }
                        }

                        @Override
                        public void onError(int error, String msg) {
                            ToastUtils.show(activity, msg);
                        }
                    });
        }
    }

    /**
     * The response is parsed into Result<Void>, so only its code and message are read. Code 0
     * closes the booking activity; any other code, or a transport error, shows a toast and leaves
     * the form open.
     */
    protected void updateStartedMeeting(final String confId, final JSONObject bodyJson) {
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/saveConferenceInfo/" + confId)
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(bodyJson)
                .tag("updateStartedMeeting")
                .async(true)
                .parser(new TypedJsonParser<>())
                .responseType(new TypeToken<Result<Void>>() {
                }.getType())
                .build()
                .enqueue(new ResultCallback<Result<Void>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity,
                                "修改会议", "updateStartedMeeting");
                    }

                    @Override
                    public void onResult(Result<Void> result) {
                        if (result.getCode() == 0) {
                            ToastUtils.show(activity,
                                    getStringSafely(R.string.edit_successfully));
                            finishBookingActivity();
                        } else {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtils.show(activity, msg);
                    }
                });
    }
}
