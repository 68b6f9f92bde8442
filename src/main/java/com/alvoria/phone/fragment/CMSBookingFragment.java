/*
 * Books a new conference or edits an existing one. initViews preloads participants for a new
 * booking, and initData either prepares empty date pickers or fetches the stored conference, which
 * onConfInfoLoaded copies into the form. A tenant-license request separately decides whether the
 * live and recording switches are shown. A create or update click is validated, waits for
 * loadAllConfigs, and then sends a POST for a new meeting, a PUT for one not yet started, or a
 * reduced body through updateConferenceInfo for one already started. The request builders read the
 * participant lists, the start and end Calendars, passwordLength and the templates held in shared
 * state.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import api.model.Terminal;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.MeetingConfigActivity;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * Plugs a single meeting type, "01", into the base booking flow, so putConfigParams always takes
 * its one-type branch and the sub-conference template code in onConfInfoLoaded never runs.
 */
public class CMSBookingFragment extends BaseBookingFragment {

    /**
     * The live label and switch are hidden by applyLicenseFeatures unless the tenant license
     * allows live streaming and the user has the live permission.
     */
    @BindView(R.id.tv_living)
    TextView tvLiving;
    @BindView(R.id.sc_living)
    SwitchCompat scLiving;
    /**
     * The recording label and switch depend only on the recording license feature.
     */
    @BindView(R.id.tv_recording)
    TextView tvRecording;
    @BindView(R.id.sc_recording)
    SwitchCompat scRecording;
    /**
     * Each change of this switch fires enablePassword, including the programmatic setChecked in
     * onConfInfoLoaded.
     */
    @BindView(R.id.sc_password)
    SwitchCompat scPassword;
    @BindView(R.id.iv_refresh_password)
    ImageView ivRefreshPassword;
    @BindView(R.id.et_meeting_password)
    EditText etMeetingPassword;

    /**
     * Read from MmkvStore "pwd_length" with default 0, in initViews for a new booking and in
     * onConfInfoLoaded for an edit. It is the input length cap, the minimum length checked in
     * createRoom and the generated password length, so a value of 6 means a password of exactly 6
     * characters when the switch is on. With 0 the generated text is empty and the filter accepts
     * no characters.
     */
    private int passwordLength;
    /**
     * Both flags are copied from the loaded conference in onConfInfoLoaded and passed to
     * applyParametersConfig after a successful update; for a new booking they stay false.
     */
    private boolean liveEnabled;
    private boolean recordEnabled;

    /**
     * 构造创建会议参数
     */
    private JSONObject buildCreateRoomJson() {
        // Every form value is read once up front, and the Calendar times become epoch milliseconds
        // through getTime().getTime().
        String meetingName = etMeetingName.getText().toString();
        long startTime = this.startTime.getTime().getTime();
        long endTime = this.endTime.getTime().getTime();
        boolean isStartNow = scStartNow.isChecked();
        // isRecoding holds the live switch and goes to the "live" key, while isRecord holds the
        // recording switch and goes to "record".
        boolean isRecoding = scLiving.isChecked();
        boolean isRecord = scRecording.isChecked();
        // When the password switch is off, an empty string is sent, so "pin" is present in every
        // request.
        String password = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        JSONObject jsonObject = new JSONObject();
        JSONArray scheduleArray = new JSONArray();
        JSONArray partensArray = new JSONArray();
        JSONObject newJsonObj = null;
        try {
            // Each selected user becomes a type 1 participant with one callInfo entry whose
            // terminalTag is the login name. Null name, email and phone are replaced by "" because
            // org.json drops a key when put with null.
            for (UserSelector item : selectedUsers) {
                JSONArray callInfoArray = new JSONArray();
                JSONObject callInfoObject = new JSONObject();
                callInfoObject.put("terminalTag", item.getLoginName());
                callInfoArray.put(callInfoObject);

                newJsonObj = new JSONObject();
                newJsonObj.put("type", 1);
                newJsonObj.put("id", item.getId());
                newJsonObj.put("name", item.getName() == null ? "" : item.getName());
                newJsonObj.put("priority", 0);
                newJsonObj.put("email", item.getEmail() == null ? "" : item.getEmail());
                newJsonObj.put("mobilephone", item.getMobilephone() == null ? "" : item.getMobilephone());
                newJsonObj.put("roleType", 1);
                newJsonObj.put("noticeType", 1);
                newJsonObj.put("callInfo", callInfoArray);
                partensArray.put(newJsonObj);
            }
            // Each selected room becomes a type 0 participant with one callInfo entry per
            // terminal, holding its name and call number. A room with a null terminal list is
            // still sent, with an empty callInfo array.
            for (CloudRoomSelector item : selectedRooms) {
                JSONArray callInfoArray = new JSONArray();
                if (item.getTerminals() != null) {
                    for (Terminal terminal : item.getTerminals()) {
                        JSONObject callInfoObject = new JSONObject();
                        callInfoObject.put("terminalTag", terminal.getName());
                        callInfoObject.put("address", terminal.getCallnumber());
                        callInfoArray.put(callInfoObject);
                    }
                }

                newJsonObj = new JSONObject();
                newJsonObj.put("type", 0);
                newJsonObj.put("id", item.getId());
                newJsonObj.put("name", item.getName());
                newJsonObj.put("alias", item.getAlias());
                newJsonObj.put("priority", 0);
                newJsonObj.put("roleType", 1);
                newJsonObj.put("noticeType", 1);
                newJsonObj.put("callInfo", callInfoArray);
                partensArray.put(newJsonObj);
            }
            // The schedule is a one-element array holding the single start and end pair.
            JSONObject scheduleEntry = new JSONObject();
            scheduleEntry.put("startTime", startTime);
            scheduleEntry.put("endTime", endTime);

            scheduleArray.put(scheduleEntry);
            // Adds the template keys (all_conference_type, conferenceConfig,
            // conferenceConfigTemplate). None of these names is reused by the puts below, so the
            // order does not overwrite anything.
            putConfigParams(jsonObject);
            jsonObject.put("record", isRecord);
            jsonObject.put("live", isRecoding);
            jsonObject.put("tenantId", this.tenantId);
            jsonObject.put("description", meetingName);
            jsonObject.put("type", getConferenceType());
            jsonObject.put("schedule", scheduleArray);
            jsonObject.put("participants", partensArray);
            jsonObject.put("instant", isStartNow);
            jsonObject.put("pin", password);
            jsonObject.put("noticeType", 2);
            jsonObject.put("remark", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the password one random digit at a time, drawing from a new SecureRandom for each
     * character, so a length of 0 yields an empty string.
     */
    private String generateRandomPassword(int length) {
        StringBuilder random = new StringBuilder();
        for (int i = 0; i < length; i++) {
            random.append(new SecureRandom().nextInt(9));
        }
        return random.toString();
    }

    /**
     * 构造已开始会议参数
     */
    private JSONObject buildStartedRoomJson() {
        // A started meeting sends only its name, end time and password, under "password" rather
        // than "pin". Start time, participants, switches and templates are left as the server has
        // them.
        String meetingName = etMeetingName.getText().toString();
        long endTime = this.endTime.getTime().getTime();
        String password = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("description", meetingName);
            jsonObject.put("endTime", endTime);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Used as the string value of "all_conference_type" in putConfigParams.
     */
    public String getAllConferenceType() {
        return "1";
    }

    /**
     * Used as the numeric "type" of the create request only; the update body does not carry it.
     */
    public int getConferenceType() {
        return 1;
    }

    /**
     * 应用License配置
     */
    private void applyLicenseFeatures(JSONObject licenseObject) {
        // A null license object leaves the four views at the visibility set by the layout.
        if (licenseObject != null) {
            // Missing counts default to "0" and missing dates to "", so an absent feature fails
            // the count test.
            String livingCount = licenseObject.optString("FEATURE_LIVING_CONFNUM", "0");
            String livingDate = licenseObject.optString("FEATURE_LIVING", "");
            String recordingCount = licenseObject.optString("FEATURE_RECORDING_CONFNUM", "0");
            String recordingDate = licenseObject.optString("FEATURE_RECORDING", "");

            // A feature is on only when its count parses above zero and DateUtils.compareDate
            // returns 1 when the license date is compared with today's date, both in yyyy-MM-dd
            // form. For example, a count of "0" hides the switch whatever the date.
            boolean isLiving = NumberUtils.toInt(livingCount) > 0
                    && DateUtils.compareDate(livingDate, DateUtils.currentDateFormat("yyyy-MM-dd"), "yyyy-MM-dd") == 1;
            boolean isRecording = NumberUtils.toInt(recordingCount) > 0
                    && DateUtils.compareDate(recordingDate, DateUtils.currentDateFormat("yyyy-MM-dd"), "yyyy-MM-dd") == 1;
            // Live additionally needs the "conf:liveButton" permission, while recording has no
            // permission check.
            boolean hasLivePermission = UserSession.hasPermission("conf:liveButton");
            tvLiving.setVisibility(isLiving && hasLivePermission ? View.VISIBLE : View.GONE);
            scLiving.setVisibility(isLiving && hasLivePermission ? View.VISIBLE : View.GONE);
            tvRecording.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            scRecording.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取租户的License
     */
    private void fetchTenantLicense() {
        // The tenant id in this URL comes from MmkvStore, not from the tenantId field that the
        // create request sends.
        String tenantId = MmkvStore.getString("tenant_id", "");
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getTenantLicense/" + tenantId)
                .addHeader("Authorization", Config.getVmsToken())
                .setAsync(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(activity, "获取License失败：" + msg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // Only a response with code 0 and a data object reaches
                            // applyLicenseFeatures. Other codes change nothing and show no
                            // message, and unparsable text is only printed.
                            if (object.optInt("code", -1) == 0) {
                                JSONObject dataObject = object.optJSONObject("data");
                                if (dataObject != null) {
                                    JSONObject licenseObject = dataObject.optJSONObject("licese");
                                    applyLicenseFeatures(licenseObject);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交更新会议请求
     */
    private void submitUpdateRoom() {
        // meetingStarted selects the path: a started meeting uses the base class
        // updateConferenceInfo with the reduced body, and any other meeting gets a full PUT.
        if (meetingStarted) {
            JSONObject jsonObject = buildStartedRoomJson();
            LogUtils.logDebug("EMCUBookingFragment", "已开始会议，修改之后的会议信息：" + jsonObject);
            updateConferenceInfo(confId, jsonObject);
        } else {
            JSONObject jsonObject = buildUpdateRoomJson();
            LogUtils.logDebug("EMCUBookingFragment", "未开始会议，修改之后的会议信息：" + jsonObject.toString());
            // The PUT goes to the same path as the create POST, and its "updateRoom" tag matches
            // the tag given to the loading dialog in onStart.
            HttpClient2.put().url(Config.getVmsUrl() + "/admin/api/v2/conference")
                    .addHeader("Authorization", Config.getVmsToken())
                    .tag("updateRoom")
                    .setAsync(true)
                    .jsonBody(jsonObject)
                    .build()
                    .enqueue(new StringListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog shown here is closed in onFinish, so it covers the whole
                            // request whichever callback ends it.
                            LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "updateRoom");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            LoadingProgressDialog.stopLoading();
                        }

                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject verifyObj = new JSONObject(data);
                                int code = verifyObj.optInt("code", -1);
                                // Code 0 closes the booking screen after applying the parameter
                                // config with the flags captured at load time. Code 2002 shows a
                                // message built from the response by buildBusyErrorMessage, and
                                // any other code shows the server's "message".
                                if (code == 0) {
                                    ToastUtils.showToast(activity, getStringSafely(R.string.edit_successfully));
                                    applyParametersConfig(jsonObject, liveEnabled, recordEnabled);
                                    finishBookingActivity();
                                } else if (code == 2002) {
                                    ToastUtils.showToast(activity, buildBusyErrorMessage(verifyObj));
                                } else {
                                    ToastUtils.showToast(activity, verifyObj.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast(activity, "解析失败");
                                finishBookingActivity();
                            }
                        }
                    });
        }
    }

    /**
     * 提交创建会议请求
     */
    private void submitCreateRoom() {
        // The full body from buildCreateRoomJson is logged and then sent as a POST.
        JSONObject jsonObject = buildCreateRoomJson();
        LogUtils.logDebug("EMCUBookingFragment", "createRoom: " + jsonObject.toString());
        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("createRoom")
                .setAsync(true)
                .jsonBody(jsonObject)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "createRoom");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject verifyObj = new JSONObject(data);
                            int code = verifyObj.optInt("code", -1);
                            if (code == 0) {
                                ToastUtils.showToast(activity, getStringSafely(R.string.conference_reserve_success));
                                // On success the new conference is read from data.conferences[0]
                                // and deserialized to ConfInfo. Its id is then passed to
                                // fetchConfInfo with true, whereas initData passes false, and this
                                // branch does not close the screen itself.
                                String confInfoJson = ((JSONObject) verifyObj.optJSONObject("data").optJSONArray("conferences").get(0)).toString();
                                ConfInfo confInfo = JsonUtils.fromJson(confInfoJson, ConfInfo.class);
                                fetchConfInfo(confInfo.getId(), true);
                            } else if (code == 2002) {
                                ToastUtils.showToast(activity, buildBusyErrorMessage(verifyObj));
                            } else {
                                ToastUtils.showToast(activity, verifyObj.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(activity, "解析失败");
                            finishBookingActivity();
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // A null or empty confId means a new booking, and anything else loads an existing
        // conference.
        if (TextUtils.isEmpty(confId)) {
            // 日期时间选择器
            initDatePickers();
            btnCreateRoom.setVisibility(View.VISIBLE);
            btnUpdateRoom.setVisibility(View.GONE);
            // Both times are shown as yyyy-MM-dd HH:mm. This line depends on startTime and endTime
            // already holding their default values.
            tvMeetingStartTime.setText(DateUtils.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"));
            tvMeetingEndTime.setText(DateUtils.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            // 密码位数
            etMeetingPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        } else {
            // The form for an existing conference is filled later, in onConfInfoLoaded, once the
            // fetch completes.
            fetchConfInfo(confId, false);
        }

        // 获取租户许可证信息
        fetchTenantLicense();
    }

    /**
     * Builds the same participant list as the create request, but nests times, name, switches, pin
     * and template keys under "baseInfo". It adds "id" and "confIdForNotice", both set to confId,
     * and omits schedule, type, tenantId and noticeType.
     */
    protected JSONObject buildUpdateRoomJson() {
        String meetingName = etMeetingName.getText().toString();
        long startTime = this.startTime.getTime().getTime();
        long endTime = this.endTime.getTime().getTime();
        boolean isStartNow = scStartNow.isChecked();
        boolean isRecoding = scLiving.isChecked();
        boolean isRecord = scRecording.isChecked();
        String password = scPassword.isChecked() ? etMeetingPassword.getText().toString() : "";
        JSONObject jsonObject = new JSONObject();
        JSONObject baseInfoJson = new JSONObject();
        JSONArray partensArray = new JSONArray();

        JSONObject newJsonObj = null;
        try {
            for (UserSelector item : selectedUsers) {
                JSONArray callInfoArray = new JSONArray();
                JSONObject callInfoObject = new JSONObject();
                callInfoObject.put("terminalTag", item.getLoginName());
                callInfoArray.put(callInfoObject);

                newJsonObj = new JSONObject();
                newJsonObj.put("type", 1);
                newJsonObj.put("id", item.getId());
                newJsonObj.put("name", item.getName() == null ? "" : item.getName());
                newJsonObj.put("priority", 0);
                newJsonObj.put("email", item.getEmail() == null ? "" : item.getEmail());
                newJsonObj.put("mobilephone", item.getMobilephone() == null ? "" : item.getMobilephone());
                newJsonObj.put("roleType", 1);
                newJsonObj.put("noticeType", 1);
                newJsonObj.put("callInfo", callInfoArray);
                partensArray.put(newJsonObj);
            }
            for (CloudRoomSelector item : selectedRooms) {
                JSONArray callInfoArray = new JSONArray();
                if (item.getTerminals() != null) {
                    for (Terminal terminal : item.getTerminals()) {
                        JSONObject callInfoObject = new JSONObject();
                        callInfoObject.put("terminalTag", terminal.getName());
                        callInfoObject.put("address", terminal.getCallnumber());
                        callInfoArray.put(callInfoObject);
                    }
                }

                newJsonObj = new JSONObject();
                newJsonObj.put("type", 0);
                newJsonObj.put("id", item.getId());
                newJsonObj.put("name", item.getName());
                newJsonObj.put("alias", item.getAlias());
                newJsonObj.put("priority", 0);
                newJsonObj.put("roleType", 1);
                newJsonObj.put("noticeType", 1);
                newJsonObj.put("callInfo", callInfoArray);
                partensArray.put(newJsonObj);
            }
            // The update carries flat startTime and endTime values instead of the create request's
            // schedule array.
            baseInfoJson.put("startTime", startTime);
            baseInfoJson.put("endTime", endTime);
            baseInfoJson.put("description", meetingName);
            baseInfoJson.put("instant", isStartNow);
            baseInfoJson.put("pin", password);
            baseInfoJson.put("live", isRecoding);
            baseInfoJson.put("record", isRecord);
            // Unlike the create body, the template keys go inside baseInfo rather than at the top
            // level.
            putConfigParams(baseInfoJson);

            jsonObject.put("id", confId);
            jsonObject.put("baseInfo", baseInfoJson);
            jsonObject.put("participants", partensArray);
            jsonObject.put("confIdForNotice", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns true when there are no arguments or the "ulink_confid" argument is missing or empty.
     */
    @Override
    public boolean needsTemplateQuery() {
        return getArguments() == null || getArguments().getString("ulink_confid", "").isEmpty();
    }

    @Override
    public String[] getMeetingTypes() {
        // A one-element array means index [0] is the only template key used, and
        // getMeetingTypes().length > 1 is false.
        return new String[]{"01"};
    }

    @Override
    public void onConfInfoLoaded(ConfInfo confInfo) {
        // 设置开启直播和录播权限
        liveEnabled = isJoinAudioEnabled(confInfo);
        // recordEnabled comes from isJoinVideoEnabled and liveEnabled from isJoinAudioEnabled;
        // both are used only after a successful PUT update.
        recordEnabled = isJoinVideoEnabled(confInfo);
        // Users and rooms are both built from the same participant list by the base class
        // converters.
        selectedUsers = toUserSelectors(confInfo.getParticipants());
        selectedRooms = toRoomSelectors(confInfo.getParticipants());
        // The loaded times replace the Calendar contents before initDatePickers runs.
        startTime.setTimeInMillis(confInfo.getStartTime());
        endTime.setTimeInMillis(confInfo.getEndTime());
        // Read here because initViews reads it only when confId is empty.
        passwordLength = MmkvStore.getInt("pwd_length", 0);
        initDatePickers();
        // Stores a template for type "01" built from the conference's saved template id and
        // parameters, so putConfigParams and the config screen start from what was stored.
        getTemplates().put(getMeetingTypes()[0], new Template(confInfo.getFkTemplateConfig(), "思科会议建会模板", getMeetingTypes()[0], confInfo.getParametersConfig()));
        // 获取子会议（腾讯会议）配置
        if (confInfo.getSubConferenceList() != null && confInfo.getSubConferenceList().size() > 0 && getMeetingTypes().length > 1) {
            // Only the first sub-conference is used, and this block is skipped while
            // getMeetingTypes has one entry.
            ConfInfo.SubConf subConf = confInfo.getSubConferenceList().get(0);
            getTemplates().put(getMeetingTypes()[1], new Template(subConf.getSubConfConfigTemplateId(), "腾讯会议建会模板", getMeetingTypes()[1], subConf.getSubConfConfig()));
        }

        etMeetingName.setText(confInfo.getDescription());

        // With an empty pin the switch stays off. setChecked(true) fires enablePassword, which
        // overwrites the field with a random password, so the real pin must be set after it, as it
        // is here.
        if (!TextUtils.isEmpty(confInfo.getPin())) {
            scPassword.setChecked(true);
            etMeetingPassword.setVisibility(View.VISIBLE);
            ivRefreshPassword.setVisibility(View.VISIBLE);
            etMeetingPassword.setText(confInfo.getPin());
        }

        btnCreateRoom.setVisibility(View.GONE);
        btnUpdateRoom.setVisibility(View.VISIBLE);
        // The update button is shown and enabled only after the conference has loaded.
        btnUpdateRoom.setEnabled(true);
        tvMeetingStartTime.setText(DateUtils.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"));
        tvMeetingEndTime.setText(DateUtils.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm"));
        // The filter is applied after the pin text is set. The filter limits typed input, so a
        // stored pin longer than passwordLength stays as set.
        etMeetingPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});

        // These programmatic changes reach enableLivingAndRecording, but isPressed is false, so
        // they are not reverted.
        scLiving.setChecked(confInfo.isLive());
        scRecording.setChecked(confInfo.isRecord());
        // The form lists are refreshed from the same lists that the request builders later read.
        setUserList(selectedUsers);
        setRoomList(selectedRooms);
    }

    /**
     * With one meeting type it writes that type's config and template id. With more types it also
     * writes arrays of template ids and configs for types 1 to n-1 in order; for example
     * {"01","02"} gives subConfConfigTemplateIds holding only the id for "02". An empty array
     * writes nothing.
     */
    protected JSONObject putConfigParams(JSONObject jsonObject) throws JSONException {
        String[] meetingTypes = getMeetingTypes();
        if (meetingTypes.length == 1) {
            jsonObject.put("all_conference_type", getAllConferenceType());
            jsonObject.put("conferenceConfig", getTemplateConfig(meetingTypes[0]));
            jsonObject.put("conferenceConfigTemplate", getTemplateId(meetingTypes[0]));
        } else if (getMeetingTypes().length > 1) {
            jsonObject.put("all_conference_type", getAllConferenceType());
            jsonObject.put("conferenceConfig", getTemplateConfig(meetingTypes[0]));
            jsonObject.put("conferenceConfigTemplate", getTemplateId(meetingTypes[0]));
            JSONArray subConfConfigTemplateIds = new JSONArray();
            for (int i = 1; i < meetingTypes.length; i++) {
                subConfConfigTemplateIds.put(getTemplateId(meetingTypes[i]));
            }
            JSONArray subConfConfigs = new JSONArray();
            for (int i = 1; i < meetingTypes.length; i++) {
                subConfConfigs.put(getTemplateConfig(meetingTypes[i]));
            }
            jsonObject.put("subConfConfigTemplateIds", subConfConfigTemplateIds);
            jsonObject.put("subConfConfigs", subConfConfigs);
        }
        return jsonObject;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cms_booking;
    }

    @Override
    public void initViews() {
        // The base views are set up first; the defaults below apply only to a new booking.
        super.initViews();
        if (TextUtils.isEmpty(confId)) {
            // Starts with an empty list so builders never see null, then replaces it when
            // participants loaded by token arrive asynchronously.
            selectedUsers = new ArrayList<>();
            loadParticipantsByToken(new ActionCallback<ArrayList<UserSelector>>() {
                @Override
                public void onFailure(OwtError owtError) {
                    ToastUtils.showToast(activity, owtError.errorMessage);
                }

                @Override
                public void onSuccess(ArrayList<UserSelector> competitorList) {
                    // Both the field and the displayed list are replaced, so later request
                    // builders send the loaded participants.
                    CMSBookingFragment.this.selectedUsers = competitorList;
                    setUserList(competitorList);
                }
            });
            // A new booking starts with no rooms, and the password length is read here for
            // initData's filter.
            selectedRooms = new ArrayList<>();
            passwordLength = MmkvStore.getInt("pwd_length", 0);
            // 获取当前用户
            loadCurrentUser();
        }
    }

    /**
     * Both buttons share this handler; the clicked view's id chooses create or update once configs
     * have loaded.
     */
    @OnClick({R.id.btn_create_room, R.id.btn_update_room})
    public void createRoom(View view) {
        // 校验时间和密码
        if (startTime.after(endTime) || startTime.equals(endTime)) {
            ToastUtils.showToast(activity, "结束时间必须大于开始时间");
        } else if (endTime.before(Calendar.getInstance())) {
            ToastUtils.showToast(activity, "结束时间不能小于当前时间");
        } else if (scPassword.isChecked() && etMeetingPassword.getText().length() < passwordLength) {
            ToastUtils.showToast(activity, "密码位数不能少于" + passwordLength + "位");
        } else {
            // Templates are loaded before either submit, because putConfigParams reads them while
            // building the body.
            loadAllConfigs(new ActionCallback<Void>() {
                @Override
                public void onFailure(OwtError owtError) {
                    ToastUtils.showToast(activity, owtError.errorMessage);
                }

                @Override
                public void onSuccess(Void arg0) {
                    if (view.getId() == R.id.btn_create_room) {
                        submitCreateRoom();
                    } else {
                        submitUpdateRoom();
                    }
                }
            });
        }
    }

    /**
     * isPressed separates a user tap from programmatic setChecked calls. After a tap on a started
     * meeting, toggle restores the previous state and a toast explains why.
     */
    @OnCheckedChanged({R.id.sc_living, R.id.sc_recording})
    public void enableLivingAndRecording(CompoundButton compoundButton, boolean checked) {
        // 会议开始后撤销用户的切换
        if (compoundButton.isPressed() && meetingStarted) {
            compoundButton.toggle();
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
        }
    }

    /**
     * Any change, on or off, regenerates the password text. When the switch is off the text is
     * only hidden, and the builders send an empty password instead.
     */
    @OnCheckedChanged(R.id.sc_password)
    public void enablePassword(CompoundButton compoundButton, boolean checked) {
        etMeetingPassword.setText(generateRandomPassword(passwordLength));
        etMeetingPassword.setVisibility(checked ? View.VISIBLE : View.GONE);
        ivRefreshPassword.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Edits to the configuration are refused once the meeting has started.
     */
    @OnClick(R.id.ll_config)
    public void openConfig() {
        if (meetingStarted) {
            ToastUtils.showToast(activity, "会议已开始，该选项无法修改");
        } else {
            // The dialog is closed in both callbacks before either the toast or the new screen
            // appears.
            LoadingProgressDialog.showLoading(activity);
            loadAllConfigs(new ActionCallback<Void>() {
                @Override
                public void onFailure(OwtError owtError) {
                    LoadingProgressDialog.stopLoading();
                    ToastUtils.showToast(activity, owtError.errorMessage);
                }

                @Override
                public void onSuccess(Void arg0) {
                    LoadingProgressDialog.stopLoading();
                    Intent intent = new Intent(activity, MeetingConfigActivity.class);
                    // The config screen receives the current templates and config options and is
                    // started with request code 999.
                    intent.putExtra("MEETING_TEMPLATE", getTemplates());
                    intent.putExtra("CONFIG_OPTIONS", getConfigOptions());
                    startActivityForResult(intent, 999);
                }
            });
        }
    }

    /**
     * Replaces the field with a new random password of passwordLength characters without touching
     * the switch.
     */
    @OnClick(R.id.iv_refresh_password)
    public void refreshPassword() {
        etMeetingPassword.setText(generateRandomPassword(passwordLength));
    }
}
