/*
 * Books or edits a conference of type 6 against the VMS admin API. With no confId, the form starts
 * with default times, the participant list is loaded by token and the create button shows. With a
 * confId, the existing conference is fetched, and onConfInfoLoaded fills the form and switches to
 * the update button. Both buttons land in createRoom, which checks the time window and then posts
 * a new conference or updates the current one. The JSON builders read the shared form state at
 * submit time: the name field, the startTime and endTime calendars, the start-now switch, and the
 * selectedUsers and selectedRooms lists.
 */
package com.alvoria.phone.fragment;

import android.text.TextUtils;
import android.view.View;

import api.model.Result;
import api.model.Terminal;

import butterknife.OnClick;

import com.alvoria.phone.adapter.CloudRoomAdapter;
import com.alvoria.phone.adapter.UserInviteAdapter;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class TraditionalBookingFragment extends BaseBookingFragment implements UserInviteAdapter.OnInviteClickListener, CloudRoomAdapter.OnRoomRemoveListener {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_traditional_booking;
    }

    /**
     * Runs in both modes; an empty confId means a new booking. In that case the pickers are set up
     * first, and the default start and end times are shown to minute precision in the yyyy-MM-dd
     * HH:mm pattern.
     */
    @Override
    public void initData() {
        if(TextUtils.isEmpty(confId)){
            initDatePickers();

            btnCreateRoom.setVisibility(View.VISIBLE);
            btnUpdateRoom.setVisibility(View.GONE);

            String starTimeText = DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm");
            String endTimeText = DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm");
            tvMeetingStartTime.setText(starTimeText);
            tvMeetingEndTime.setText(endTimeText);
        }else{
            fetchConfInfo(confId, false);
        }
    }

    /**
     * Sent as the string all_conference_type in both request bodies, while getConferenceTypeId
     * gives the same 6 as the number in the create body's type field.
     */
    public String getConferenceTypeCode() {
        return "6";
    }

    public int getConferenceTypeId() {
        return 6;
    }

    @Override
    public boolean needsTemplateQuery() {
        return false;
    }

    @Override
    public String[] getMeetingTypes() {
        return new String[]{"06"};
    }

    /**
     * Fills the form from a loaded conference. The participants are split into user and room
     * selectors, and the calendars take the stored start and end times before initDatePickers runs
     * and before the times are formatted. The create button then gives way to an enabled update
     * button. The selector lists are replaced, not merged, so any earlier picks are dropped.
     */
    @Override
    public void onConfInfoLoaded(ConfInfo info) {
        selectedUsers = toUserSelectors(info.getParticipants());
        selectedRooms = toRoomSelectors(info.getParticipants());

        startTime.setTimeInMillis(info.getStartTime());
        endTime.setTimeInMillis(info.getEndTime());

        initDatePickers();
        etMeetingName.setText(info.getDescription());

        btnCreateRoom.setVisibility(View.GONE);
        btnUpdateRoom.setVisibility(View.VISIBLE);

        btnUpdateRoom.setEnabled(true);

        tvMeetingStartTime.setText(DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm"));
        tvMeetingEndTime.setText(DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm"));

        setUserList(selectedUsers);
        setRoomList(selectedRooms);
    }

    /**
     * super.initViews runs first; the extra loading below happens only for a new booking, since in
     * edit mode onConfInfoLoaded supplies the lists.
     */
    @Override
    public void initViews() {
        super.initViews();
        if(TextUtils.isEmpty(confId)){
            // The empty lists are set before the async load, so the JSON builders, which iterate
            // both lists, never meet null if the user submits before the load returns. On success
            // the loaded list replaces this one.
            selectedUsers = new ArrayList<>();
            loadParticipantsByToken(new ActionCallback<ArrayList<UserSelector>>() {
                @Override
                public void onFailure(OwtError error) {
                    // On failure the user list stays empty and only the error message is toasted.
                    ToastUtils.show(activity, error.errorMessage);
                }

                @Override
                public void onSuccess(ArrayList<UserSelector> users) {
                    selectedUsers = users;
                    setUserList(users);
                }
            });

            selectedRooms = new ArrayList<>();
            loadCurrentUser();
        }
    }


    /**
     * Both buttons share this handler. First the end must be strictly after the start, so a start
     * of 10:00 with an end of 10:00 is refused. Then the end must not be earlier than now. Each
     * failing check shows a Chinese toast saying exactly that. Only when both pass does the view
     * id choose between creation and update.
     */
    @OnClick({R.id.btn_create_room, R.id.btn_update_room})
    public void createRoom(View v) {
        if (startTime.after(endTime) || startTime.equals(endTime)) {
            ToastUtils.show(activity, "结束时间必须大于开始时间");
        } else if (endTime.before(Calendar.getInstance())) {
            ToastUtils.show(activity, "结束时间不能小于当前时间");
        } else {
            if (v.getId() == R.id.btn_create_room) {
                submitNewRoom();
            }else{
                submitRoomUpdate();
            }
        }
    }

    /**
     * Posts the create body to /admin/api/v2/conference with the VMS token. On success, the first
     * conference in the response is parsed for its id, and that conference is fetched with the
     * second argument true.
     */
    private void submitNewRoom() {
        JSONObject json = buildCreateRoomJson();
        LogUtils.logDebug("TraditionalBookingFragment", "createRoom: " + json);
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                .header("Authorization", Config.getVmsToken())
                .tag("createRoom")
                .setShowLoading(true)
                .setBody(json)
                .build()
                .execute(new StringListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A response without a code reads as -1, so it falls to the generic
                            // message branch.
                            int code = json.optInt("code", -1);

                            if (code == 0) {
                                ToastUtils.show(activity, getStringSafely(R.string.conference_reserve_success));
                                JSONObject data = json.optJSONObject("data");
                                JSONArray conferences = data.optJSONArray("conferences");
                                // Any failure in this chain throws into the catch below, whether a
                                // missing data object, an empty conferences array or a JSON parse
                                // error.
                                JSONObject confInfo = (JSONObject) conferences.get(0);

                                ConfInfo conf = JsonUtils.parse(confInfo.toString(), ConfInfo.class);
                                fetchConfInfo(conf.getId(), true);
                            } else if (code == 2002) {
                                String msg = buildBusyErrorMessage(json);
                                ToastUtils.show(activity, msg);
                            } else {
                                ToastUtils.show(activity, json.optString("message"));
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtils.show(activity, "解析失败");

                            // An unreadable response shows a parse-failure toast and closes the
                            // booking screen instead of leaving the form open.
                            finishBookingActivity();
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        ToastUtils.show(activity, errorMessage);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is tagged createRoom here and closed in onComplete.
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "createRoom");
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    private void submitRoomUpdate() {
        // Once meetingStarted is true, only the name and end time are sent, through
        // updateConferenceInfo with confId. Before that, the whole conference is rebuilt and sent
        // with PUT.
        if(meetingStarted){
            // 获取结束时间
            JSONObject json = buildEndTimeJson();
            LogUtils.logDebug("TraditionalBookingFragment", "已开始会议，修改之后的会议信息：" + json);
            updateConferenceInfo(confId, json);
        }else {
            JSONObject json = buildUpdateRoomJson();
            LogUtils.logDebug("TraditionalBookingFragment", "未开始会议，修改之后的会议信息：" + json.toString());

            HttpClient2.put()
                    .url(Config.getVmsUrl() + "/admin/api/v2/conference")
                    .header("Authorization", Config.getVmsToken())
                    .tag("updateRoom")
                    .setShowLoading(true)
                    .setBody(json)
                    .setResponseType(Result.class)
                    .setParser(new TypedJsonParser<>())
                    .build()
                    .execute(new ResultCallback<Result>() {
                        @Override
                        public void onSuccess(Result result) {
                            // Code 0 closes the screen; any other code keeps the form open and
                            // shows the server's message.
                            if (result.getCode() == 0) {
                                ToastUtils.show(activity, getStringSafely(R.string.edit_successfully));
                                finishBookingActivity();
                            } else {
                                ToastUtils.show(activity, result.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            ToastUtils.show(activity, errorMessage);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "updateRoom");
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            LoadingProgressDialog.stopLoading();
                        }
                    });
        }
    }

    /**
     * Builds the reduced body for a conference already under way: description and endTime in epoch
     * milliseconds. A JSONException is only printed, so the returned object may hold fewer keys.
     */
    private JSONObject buildEndTimeJson() {
        String meetingName = etMeetingName.getText().toString();
        long mEndTime = endTime.getTime().getTime();
        JSONObject json = new JSONObject();

        try {
            json.put("description", meetingName);
            json.put("endTime", mEndTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the full PUT body. The participants go in as users, then rooms. Times, name,
     * start-now flag and type code are nested under baseInfo, next to id and confIdForNotice,
     * which both come from confId.
     */
    protected JSONObject buildUpdateRoomJson() {
        String name = etMeetingName.getText().toString();
        // These locals shadow the Calendar fields of the same names, hence the qualified this;
        // both times are taken as epoch milliseconds.
        long startTime = TraditionalBookingFragment.this.startTime.getTime().getTime();
        long endTime = TraditionalBookingFragment.this.endTime.getTime().getTime();
        boolean instant = scStartNow.isChecked();

        JSONObject json = new JSONObject();
        JSONObject baseInfo = new JSONObject();
        JSONArray participants = new JSONArray();

        try {
            // Each user becomes a type 1 participant with one callInfo entry keyed by login name;
            // a null name, email or mobile phone is sent as an empty string.
            for (UserSelector u : selectedUsers) {
                JSONArray callInfo = new JSONArray();
                JSONObject callInfoItem = new JSONObject();
                callInfoItem.put("terminalTag", u.getLoginName());
                callInfo.put(callInfoItem);

                JSONObject user = new JSONObject();
                user.put("type", 1);
                user.put("id", u.getId());
                user.put("name", u.getName() == null ? "" : u.getName());
                user.put("priority", 0);
                user.put("email", u.getEmail() == null ? "" : u.getEmail());
                user.put("mobilephone", u.getMobilephone() == null ? "" : u.getMobilephone());
                user.put("roleType", 1);
                user.put("noticeType", 1);
                user.put("callInfo", callInfo);

                participants.put(user);
            }

            // Each room becomes a type 0 participant with one callInfo entry per terminal, holding
            // its name and call number; a room with null terminals gets an empty callInfo array.
            // Name and alias are put as they are, and org.json's put drops the key when the value
            // is null.
            for (CloudRoomSelector room : selectedRooms) {
                JSONArray callInfo = new JSONArray();
                if (room.getTerminals() != null) {
                    for (Terminal t : room.getTerminals()) {
                        JSONObject callInfoItem = new JSONObject();
                        callInfoItem.put("terminalTag", t.getName());
                        callInfoItem.put("address", t.getCallnumber());
                        callInfo.put(callInfoItem);
                    }
                }

                JSONObject user = new JSONObject();
                user.put("type", 0);
                user.put("id", room.getId());
                user.put("name", room.getName());
                user.put("alias", room.getAlias());
                user.put("priority", 0);
                user.put("roleType", 1);
                user.put("noticeType", 1);
                user.put("callInfo", callInfo);

                participants.put(user);
            }
            baseInfo.put("startTime", startTime);
            baseInfo.put("endTime", endTime);
            baseInfo.put("description", name);
            baseInfo.put("instant", instant);
            baseInfo.put("all_conference_type", getConferenceTypeCode());

            json.put("id", TraditionalBookingFragment.this.confId);
            json.put("baseInfo", baseInfo);
            json.put("participants", participants);
            json.put("confIdForNotice", confId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the POST body with the same participant layout as the update body. The times go in a
     * one-element schedule array, and the top level adds tenantId, the numeric type, noticeType 2
     * and an empty remark, with no id.
     */
    private JSONObject buildCreateRoomJson() {
        String meetingName = etMeetingName.getText().toString();
        long startTime = TraditionalBookingFragment.this.startTime.getTime().getTime();
        long endTime = TraditionalBookingFragment.this.endTime.getTime().getTime();
        boolean startNow = this.scStartNow.isChecked();

        JSONObject root = new JSONObject();
        JSONArray schedule = new JSONArray();
        JSONArray participants = new JSONArray();
        try {
            for (UserSelector u : TraditionalBookingFragment.this.selectedUsers) {
                JSONArray callInfo = new JSONArray();
                JSONObject callInfoItem = new JSONObject();
                callInfoItem.put("terminalTag", u.getLoginName());
                callInfo.put(callInfoItem);


                JSONObject user = new JSONObject();
                user.put("type", 1);
                user.put("id", u.getId());
                user.put("name", u.getName() == null ? "" : u.getName());
                user.put("priority", 0);
                user.put("email", u.getEmail() == null ? "" : u.getEmail());
                user.put("mobilephone", u.getMobilephone() == null ? "" : u.getMobilephone());
                user.put("roleType", 1);
                user.put("noticeType", 1);
                user.put("callInfo", callInfo);

                participants.put(user);
            }

            for (CloudRoomSelector cloudroom : TraditionalBookingFragment.this.selectedRooms) {
                JSONArray callInfo = new JSONArray();
                if (cloudroom.getTerminals() != null) {
                    for (Terminal t : cloudroom.getTerminals()) {
                        JSONObject callInfoItem = new JSONObject();
                        callInfoItem.put("terminalTag", t.getName());
                        callInfoItem.put("address", t.getCallnumber());
                        callInfo.put(callInfoItem);
                    }
                }

                JSONObject user = new JSONObject();
                user.put("type", 0);
                user.put("id", cloudroom.getId());
                user.put("name", cloudroom.getName());
                user.put("alias", cloudroom.getAlias());
                user.put("priority", 0);
                user.put("roleType", 1);
                user.put("noticeType", 1);
                user.put("callInfo", callInfo);

                participants.put(user);
            }

            // One schedule entry holds startTime and endTime in epoch milliseconds; for a
            // half-hour meeting, endTime minus startTime is 1800000.
            JSONObject times = new JSONObject();
            times.put("startTime", startTime);
            times.put("endTime", endTime);
            schedule.put(times);

            // Both forms of the type are sent: all_conference_type "6" and type 6.
            root.put("all_conference_type", getConferenceTypeCode());
            root.put("tenantId", tenantId);
            root.put("description", meetingName);
            root.put("type", getConferenceTypeId());
            root.put("schedule", schedule);
            root.put("participants", participants);
            root.put("instant", startNow);
            root.put("noticeType", 2);
            root.put("remark", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }


}
