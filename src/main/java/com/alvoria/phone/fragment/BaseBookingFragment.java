/*
 * Backs the screen for booking or editing a conference: it holds the meeting name, start and end
 * times, chosen cloud rooms and invited users, and gives subclasses the server calls to load, show
 * and update a conference. Template and parameter-option lookups send one request per entry of
 * getMeetingTypes and fill two maps keyed by that type. Each map counts as loaded only when its
 * size equals the number of types. Room and user picks come back from child screens through
 * onActivityResult and are pushed into two non-scrolling RecyclerView adapters by setRoomList and
 * setUserList. Once fetchConfInfo sees status 1, the meetingStarted flag blocks edits to the start
 * time, rooms, users and the start-now switch. Each HTTP call that shows a tagged loading dialog
 * in onStart closes it in onFinish.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;
import api.model.UserInvite;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.AddParticipantTypeActivity;
import com.alvoria.phone.activity.BookingAcitivity;
import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.adapter.CloudRoomAdapter;
import com.alvoria.phone.adapter.UserInviteAdapter;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.picker.widget.builder.TimePickerBuilder;
import com.alvoria.phone.view.picker.widget.view.TimePickerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * Registers itself with both adapters, so taps on a user cell or a room's remove control come back
 * to onInviteClick and onRoomRemove here.
 */
public abstract class BaseBookingFragment extends BaseFragment implements UserInviteAdapter.OnInviteClickListener, CloudRoomAdapter.OnRoomRemoveListener {

    private final static String TAG = "BaseBookingFragment";

    @BindView(R.id.et_meeting_name)
    EditText etMeetingName;
    @BindView(R.id.tv_meeting_start_time)
    TextView tvMeetingStartTime;
    @BindView(R.id.tv_meeting_end_time)
    TextView tvMeetingEndTime;
    @BindView(R.id.rv_room_list)
    RecyclerView rvRoomList;
    @BindView(R.id.rv_user_list)
    RecyclerView rvUserList;
    @BindView(R.id.btn_create_room)
    Button btnCreateRoom;
    @BindView(R.id.btn_update_room)
    Button btnUpdateRoom;
    @BindView(R.id.sc_startnow)
    SwitchCompat scStartNow;
    /**
     * Invited users as returned by the participant picker. This stays null until onActivityResult
     * or a subclass assigns it; loadCurrentUser appends to it, so it must be non-null before that
     * call.
     */
    protected ArrayList<UserSelector> selectedUsers;
    /**
     * Rooms returned by the room picker, in the same order as the room adapter. It is null until
     * assigned, and onRoomRemove skips removal while it is null.
     */
    protected ArrayList<CloudRoomSelector> selectedRooms;
    /**
     * Built once by initDatePickers. While they are null, taps on the time fields are ignored.
     */
    protected TimePickerView startTimePicker;
    protected TimePickerView endTimePicker;
    /**
     * Both calendars are created in initViews and written by the pickers. The room picker reads
     * them when start-now is off.
     */
    protected Calendar startTime;
    protected Calendar endTime;
    protected UserSelector currentUser;
    /**
     * Taken from the logged-in user's tenant in loadCurrentUser. It stays null if that user has no
     * tenant.
     */
    protected String tenantId;
    protected String confId;
    /**
     * First template per meeting type, keyed by the type string as returned by getMeetingTypes. A
     * template result from a child screen can replace the whole map.
     */
    private HashMap<String, Template> templates;
    /**
     * Parameter options per meeting type, filled by fetchConfigOptions. Its size is compared with
     * the type count to decide whether loading is done.
     */
    private HashMap<String, ArrayList<ConfigOption>> configOptions;

    private CloudRoomAdapter roomAdapter;
    private UserInviteAdapter userAdapter;
    /**
     * True when the loaded conference has status 1. Every edit handler except the end-time picker
     * checks it first.
     */
    protected boolean meetingStarted;

    /**
     * Lets a subclass skip the template prefetch in initViews. loadAllConfigs still fetches
     * templates on demand.
     */
    public abstract boolean needsTemplateQuery();

    @Override
    public void initViews() {
        // Default window: start is now and end is 60 minutes later, e.g. 10:00 gives 11:00.
        startTime = Calendar.getInstance();
        endTime = Calendar.getInstance();
        endTime.add(Calendar.MINUTE, 60);

        // getArguments must be non-null here. A missing conference id becomes an empty string, not
        // null.
        confId = getArguments().getString("ulink_confid", "");
        // Creating both adapters with empty lists means later setUserList and setRoomList calls
        // only swap the data.
        setUserList(new ArrayList<>());
        setRoomList(new ArrayList<>());

        templates = new HashMap<>();
        // The callbacks only log. The results that matter stay in the templates map, where
        // getTemplateId and getTemplateConfig read them later.
        if (needsTemplateQuery()) {
            loadTemplates(new ActionCallback<HashMap<String, Template>>() {
                @Override
                public void onFailure(OwtError connectionError) {
                    LogUtils.logError(TAG, "查询建会模板失败：" + connectionError.errorMessage);
                }

                @Override
                public void onSuccess(HashMap<String, Template> result) {
                    LogUtils.logDebug(TAG, "查询建会模板成功");
                }
            });
        }

        // Unlike templates, the parameter options are always prefetched.
        configOptions = new HashMap<>();
        loadConfigOptions(new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
            @Override
            public void onFailure(OwtError connectionError) {
                LogUtils.logError(TAG, "查询参数配置模板失败：" + connectionError.errorMessage);
            }

            @Override
            public void onSuccess(HashMap<String, ArrayList<ConfigOption>> result) {
                LogUtils.logDebug(TAG, "查询参数配置模板成功");
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Compares the audio and video switches in a conference's saved parameter JSON with the
     * caller's defaults, and hands any changed ones back to the host activity.
     */
    protected void applyParametersConfig(JSONObject confInfo, boolean joinAudoDefault, boolean joinVideoDefault) {
        JSONObject baseInfo = confInfo.optJSONObject("baseInfo");
        // CMS update bodies carry the template under "conferenceConfig".
        String parametersConfigStr = baseInfo.optString("parametersConfig", baseInfo.optString("conferenceConfig"));
        JSONObject parametersConfig;
        try {
            LogUtils.logDebug(TAG, "parametersConfigStr: " + parametersConfigStr);
            // If neither key is present the string is empty, the constructor throws, and the
            // method returns without setting any activity result.
            parametersConfig = new JSONObject(parametersConfigStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optBoolean gives false when the key is missing, so an absent flag counts as off.
        boolean joinAudio = parametersConfig.optBoolean("joinAudio");
        boolean joinVideo = parametersConfig.optBoolean("joinVideo");
        Bundle bundle = new Bundle();
        // Only flags that differ are written. For example, with both defaults true and a config of
        // joinAudio false and joinVideo true, the bundle holds just sp_audio_default=false.
        if (joinAudio != joinAudoDefault) {
            LogUtils.logDebug(TAG, "修改了音频开关：" + joinAudio);
            bundle.putBoolean("sp_audio_default", joinAudio);
        }
        if (joinVideo != joinVideoDefault) {
            LogUtils.logDebug(TAG, "修改了视频开关：" + joinVideo);
            bundle.putBoolean("sp_video_default", joinVideo);
        }
        // Result code 0 is set even when the bundle is empty.
        setActivityResult(0, bundle);
    }

    protected void finishBookingActivity() {
        // Only a booking host is closed, and only while this fragment is still attached. The same
        // fragment inside another activity leaves it open.
        if (activity instanceof BookingAcitivity && isAdded()) {
            activity.finish();
        }
    }

    @OnClick({R.id.tv_meeting_start_time, R.id.tv_meeting_end_time})
    public void chooseDateTime(View view) {
        // The start time is locked once the meeting has started, but the end time can still be
        // changed.
        switch (view.getId()) {
            case R.id.tv_meeting_start_time:
                if (meetingStarted) {
                    ToastUtils.show(activity, "会议已开始，该选项无法修改");
                    return;
                }
                // The pickers exist only after initDatePickers has run, so taps before that do
                // nothing.
                if (startTimePicker == null) {
                    return;
                }
                startTimePicker.show(true);
                break;
            case R.id.tv_meeting_end_time:
                if (endTimePicker == null) {
                    return;
                }
                endTimePicker.show(true);
                break;
            default:
                break;
        }
    }

    @OnCheckedChanged(R.id.sc_startnow)
    public void enableStartNow(CompoundButton compoundButton, boolean enable) {
        // isPressed separates a user's tap from a programmatic setChecked, so only user changes
        // are flipped back while the meeting is running.
        if (compoundButton.isPressed() && meetingStarted) {
            compoundButton.toggle();
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on the result code the child screen sets, not on the request code: 999
        // carries templates, 0 carries users and 2 carries rooms.
        if (resultCode == 999) {
            if (data != null && data.getSerializableExtra("MEETING_TEMPLATE") != null) {
                // The whole map is replaced, so types missing from the returned map are dropped.
                templates = (HashMap<String, Template>) data.getSerializableExtra("MEETING_TEMPLATE");
            }
        } else if (resultCode == 0 && data != null) {
            // The returned list becomes selectedUsers itself, so later removals in onInviteClick
            // edit this same list.
            selectedUsers = data.getParcelableArrayListExtra("result");
            if (selectedUsers != null)
                setUserList(selectedUsers);
        } else if (resultCode == 2 && data != null) {
            selectedRooms = data.getParcelableArrayListExtra("result");
            if (selectedRooms != null) {
                setRoomList(selectedRooms);
            }
        }
    }

    /**
     * Passes the id, meeting number and full ConfInfo to the detail screen.
     */
    protected void openConfInfoActivity(ConfInfo confInfo) {
        Intent intent = new Intent(activity, ConfInfoActivity.class);
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ConfInfo", confInfo);
        startActivity(intent);
    }

    @OnClick(R.id.at_room)
    public void openRoomsActivity() {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("room_selected", selectedRooms);
        intent.putExtra("content_type", 2);
        // With start-now on, the room picker is asked about the window from now to now plus
        // 3,600,000 ms (one hour), not the picked times.
        if (scStartNow.isChecked()) {
            long currentTime = new Date().getTime();
            intent.putExtra("start_time", currentTime);
            intent.putExtra("end_time", currentTime + 60 * 60 * 1000);
        } else {
            intent.putExtra("start_time", startTime.getTime().getTime());
            intent.putExtra("end_time", endTime.getTime().getTime());
        }
        // Request code 2. The reply is handled by the result-code-2 branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.at_user)
    public void openUsersSelectedActivity() {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        Intent intent = new Intent(activity, ContainerActivity.class);
        // The current selection is passed in, so the picker can start from it. It may be null.
        intent.putExtra("users_selected", selectedUsers);
        intent.putExtra("content_type", 4);
        startActivityForResult(intent, 0);

    }


    /**
     * Loads one conference. When openInfoActivity is true it opens the detail screen and then
     * closes the booking host. Otherwise it sets meetingStarted and passes the data to
     * onConfInfoLoaded.
     */
    protected void fetchConfInfo(String confId, boolean openInfoActivity) {
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .header("Authorization", Config.getVmsToken())
                .tag("queryConfInfo")
                .resultType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .async(true)
                .build()
                .execute(new ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        LogUtils.logError(TAG, errorMessage);
                        ToastUtils.show(activity, errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        // onFinish runs after both success and error, so with openInfoActivity set
                        // the booking host is closed even when the lookup failed.
                        if (openInfoActivity) {
                            finishBookingActivity();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "queryConfInfo");
                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> result) {
                        if (result.getCode() == 0 && result.getData() != null) {
                            ConfInfo confInfo = result.getData();
                            if (openInfoActivity) {
                                openConfInfoActivity(confInfo);
                            } else {
                                // Only status 1 counts as started. Every other status clears the
                                // flag, so reloading a conference can unlock editing again.
                                if (confInfo.getStatus() == 1) {
                                    meetingStarted = true;
                                } else {
                                    meetingStarted = false;
                                }
                                onConfInfoLoaded(confInfo);
                            }
                        } else {
                            // A non-zero code or null data only shows the server message.
                            // meetingStarted keeps its earlier value.
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Called on success with openInfoActivity false, after meetingStarted has been updated, so
     * subclasses can rely on the flag.
     */
    public abstract void onConfInfoLoaded(ConfInfo confInfo);

    /**
     * The first call builds the adapter and layout. Later calls hand the new list to the existing
     * adapter.
     */
    protected void setRoomList(ArrayList<CloudRoomSelector> dataList) {
        if (roomAdapter == null) {
            roomAdapter = new CloudRoomAdapter(dataList);
            roomAdapter.setOnRoomRemoveListener(this);
            // Vertical scrolling is turned off, so the list never scrolls on its own.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvRoomList.setLayoutManager(layoutManager);
            rvRoomList.setAdapter(roomAdapter);
        } else {
            roomAdapter.replaceRooms(dataList);
        }
    }

    protected void setUserList(ArrayList<UserSelector> dataList) {
        LogUtils.logDebug(TAG, "initUserList: " + dataList.size());
        if (userAdapter == null) {
            userAdapter = new UserInviteAdapter(dataList);
            userAdapter.setOnInviteClickListener(this);
            // Users are shown four per row. The first cell is the add entry handled in
            // onInviteClick.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rvUserList.setLayoutManager(layoutManager);
            rvUserList.setAdapter(userAdapter);
        } else {
            userAdapter.setUsers(dataList);
        }
    }

    @Override
    public void onInviteClick(View view, int position) {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        // The add entry opens the participant-type screen with request code 0, so its result lands
        // in the user branch of onActivityResult.
        if (position == 0) {
            Intent intent = new Intent(activity, AddParticipantTypeActivity.class);
            intent.putExtra("users_selected", selectedUsers);
            intent.putExtra("content_type", 0);
            startActivityForResult(intent, 0);
        } else {
            // position 0 is the add entry, so the list index is position - 1
            if (selectedUsers != null && selectedUsers.size() > position - 1) {
                selectedUsers.remove(position - 1);
            }
            // The adapter takes the raw position because it counts the add entry. A tap at
            // position 3 removes list index 2 here and adapter item 3.
            userAdapter.removeUser(position);
        }
    }

    @Override
    public void onRoomRemove(View view, int position) {
        if (meetingStarted) {
            ToastUtils.show(activity, "会议已开始，该选项无法修改");
            return;
        }
        // Room positions map straight to list indexes. An out-of-range position or a null list
        // leaves both the list and the adapter untouched.
        if (selectedRooms != null && selectedRooms.size() > position) {
            selectedRooms.remove(position);
            roomAdapter.removeRoom(position);
        }
    }

    /**
     * Keys for the templates and configOptions maps. Its length is the count that decides when
     * both are fully loaded.
     */
    public abstract String[] getMeetingTypes();

    /**
     * Returns an empty string when no template is stored for the type, for example before loading
     * finishes.
     */
    public String getTemplateId(String meetingType) {
        if (templates.get(meetingType) != null) {
            return templates.get(meetingType).getId();
        }
        return "";
    }

    public String getTemplateConfig(String meetingType) {
        if (templates.get(meetingType) != null) {
            return templates.get(meetingType).getConfigstr();
        }
        return "";
    }

    public HashMap<String, Template> getTemplates() {
        return templates;
    }

    public HashMap<String, ArrayList<ConfigOption>> getConfigOptions() {
        return configOptions;
    }

    /**
     * Invites with ptType 1 are users. Every other ptType becomes a room. For invites with ptTypes
     * 1, 2 and 1, this returns one room and toUserSelectors returns two users.
     */
    protected ArrayList<CloudRoomSelector> toRoomSelectors(List<UserInvite> inviteList) {
        ArrayList<CloudRoomSelector> selectors = new ArrayList<>();
        if (inviteList != null && inviteList.size() > 0) {
            for (UserInvite userInvite : inviteList) {
                if (userInvite.getPtType() == 1) {
                    continue;
                }
                selectors.add(new CloudRoomSelector().wrapUserInvite(userInvite));
            }
        }
        return selectors;
    }

    /**
     * This is the counterpart of toRoomSelectors: it keeps only ptType 1. A null or empty list
     * gives an empty result.
     */
    protected ArrayList<UserSelector> toUserSelectors(List<UserInvite> inviteList) {
        ArrayList<UserSelector> selectors = new ArrayList<>();
        if (inviteList != null && inviteList.size() > 0) {
            for (UserInvite userInvite : inviteList) {
                if (userInvite.getPtType() == 1) {
                    selectors.add(UserSelector.wrapUserInvite(userInvite));
                }
            }
        }
        return selectors;
    }

    /**
     * Fetches the logged-in user by the stored id and adds them as a pre-selected participant. The
     * name field and create button depend on this call succeeding.
     */
    protected void loadCurrentUser() {
        String userId = MmkvStore.getString("sp_userid", "");
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + userId)
                .tag("getMyInfo")
                .header("Authorization", Config.getVmsToken())
                .async(true)
                .resultType(new TypeToken<Result<UserSelector>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .execute(new ResultCallback<Result<UserSelector>>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.show(activity, errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "getMyInfo");
                    }

                    @Override
                    public void onSuccess(Result<UserSelector> result) {
                        // A reply that arrives after the host is destroyed is dropped before any
                        // view is touched.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        if (result.getCode() == 0) {
                            UserSelector userSelector = result.getData();
                            currentUser = userSelector;
                            currentUser.setSelected(true);
                            // selectedUsers must already be non-null. Each successful call appends
                            // again, so calling twice adds the user twice.
                            selectedUsers.add(currentUser);
                            if (userSelector.getTenant() != null) {
                                tenantId = userSelector.getTenant().getId();
                            }
                            LogUtils.logDebug(TAG, "添加当前登录用户" + selectedUsers.size());
                            setUserList(selectedUsers);
                            // Prefills the meeting name as the user's name followed by a string
                            // resource suffix.
                            etMeetingName.setText(currentUser.getName() + getStringSafely(R.string.someone_meeting));
                            // The create button is enabled here, once the organizer is known.
                            btnCreateRoom.setEnabled(true);
                        } else {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }
                });

    }

    /**
     * Makes sure both maps are loaded, templates first, then parameter options, and then reports
     * success with null. The cached checks skip any step that is already complete.
     */
    protected void loadAllConfigs(ActionCallback<Void> completion) {
        ActionCallback<HashMap<String, ArrayList<ConfigOption>>> configCallback = new ActionCallback<HashMap<String, ArrayList<ConfigOption>>>() {
            @Override
            public void onFailure(OwtError error) {
                completion.onFailure(error);
            }

            @Override
            public void onSuccess(HashMap<String, ArrayList<ConfigOption>> result) {
                completion.onSuccess(null);
            }
        };

        ActionCallback<HashMap<String, Template>> templateCallback = new ActionCallback<HashMap<String, Template>>() {
            @Override
            public void onFailure(OwtError error) {
                completion.onFailure(error);
            }

            @Override
            public void onSuccess(HashMap<String, Template> result) {
                // Options may have filled in the meantime from the initViews prefetch. In that
                // case the chain ends here without another request.
                if (isConfigOptionsLoaded()) {
                    completion.onSuccess(null);
                } else {
                    loadConfigOptions(configCallback);
                }
            }
        };

        if (isTemplatesLoaded()) {
            if (isConfigOptionsLoaded()) {
                completion.onSuccess(null);
            } else {
                loadConfigOptions(configCallback);
            }
        } else {
            loadTemplates(templateCallback);
        }
    }

    /**
     * Resolves the participant list behind the Participants argument. An empty token succeeds at
     * once with an empty list and sends no request.
     */
    protected void loadParticipantsByToken(ActionCallback<ArrayList<UserSelector>> completion) {
        String token = getArguments().getString("Participants");
        if (TextUtils.isEmpty(token)) {
            LogUtils.logDebug(TAG, "getPariticipantsByToken, token为空");
            completion.onSuccess(new ArrayList<>());
        } else {
            HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getParticipantsByToken/" + token)
                    .async(true).tag("getParticipantsByToken")
                    .header("Authorization", Config.getVmsToken())
                    .parser(new TypedJsonParser<>())
                    .resultType(new TypeToken<ArrayList<UserSelector>>(){}.getType())
                    .build().execute(new ResultCallback<ArrayList<UserSelector>>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    completion.onFailure(new OwtError(errorCode, errorMessage));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    LoadingProgressDialog.stopLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadingProgressDialog.showLoading(activity, "获取参会人", "getParticipantsByToken");
                }

                @Override
                public void onSuccess(ArrayList<UserSelector> result) {
                    // Every returned user is marked selected before being handed on.
                    for (UserSelector user : result) {
                        user.setSelected(true);
                    }
                    completion.onSuccess(result);
                }
            });
        }
    }

    /**
     * Done means one entry per meeting type. With three types, two stored templates still count as
     * not loaded.
     */
    private synchronized boolean isTemplatesLoaded() {
        return templates.size() == getMeetingTypes().length;
    }

    private synchronized boolean isConfigOptionsLoaded() {
        return configOptions.size() == getMeetingTypes().length;
    }

    /**
     * Returns the cached map when it is complete. Otherwise it sends one request per meeting type,
     * and each reply checks whether the map is now full.
     */
    protected void loadTemplates(ActionCallback<HashMap<String, Template>> completion) {
        if (getMeetingTypes() == null) {
            completion.onFailure(new OwtError("没有会议类型"));
            return;
        }
        if (isTemplatesLoaded()) {
            completion.onSuccess(templates);
            return;
        }
        String[] meetingTypes = getMeetingTypes();
        for (String meetingType : meetingTypes) {
            fetchTemplates(meetingType, completion);
        }
    }

    /**
     * Stores the type's first template. Success is reported only from the reply that makes the map
     * complete, so callers wait for the last type.
     */
    protected void fetchTemplates(final String meetingType, final ActionCallback<HashMap<String, Template>> completion) {
        // Removing "copy" from the type makes, say, "Xcopy" query the same endpoint as "X", while
        // the result is still stored under "Xcopy".
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getConfParamByType/" + meetingType.replace("copy", ""))
                .header("Authorization", Config.getVmsToken())
                .async(true)
                .resultType(new TypeToken<Result<List<Template>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().execute(new ResultCallback<Result<List<Template>>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                completion.onFailure(new OwtError(errorCode, errorMessage));
            }

            @Override
            public void onSuccess(Result<List<Template>> result) {
                if (result.getCode() == 0) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        Template template = result.getData().get(0);
                        templates.put(meetingType, template);
                    }
                }
                // This runs even for a non-zero code, but then the map has not grown, so no
                // success is reported.
                if (isTemplatesLoaded()) {
                    completion.onSuccess(templates);
                }
            }
        });
    }

    /**
     * Unlike loadTemplates, an empty types array is also rejected here.
     */
    protected void loadConfigOptions(ActionCallback<HashMap<String, ArrayList<ConfigOption>>> completion) {
        if (getMeetingTypes() == null || getMeetingTypes().length == 0) {
            completion.onFailure(new OwtError("没有会议类型"));
            return;
        }
        if (isConfigOptionsLoaded()) {
            completion.onSuccess(configOptions);
            return;
        }
        for (String meetingType : getMeetingTypes()) {
            fetchConfigOptions(meetingType, completion);
        }
    }

    /**
     * Stores the option list for one type. Like fetchTemplates, it reports success only when the
     * map holds every type.
     */
    protected void fetchConfigOptions(final String meetingType, final ActionCallback<HashMap<String, ArrayList<ConfigOption>>> completion) {
        // The same "copy" removal as in fetchTemplates applies to the request path only, not the
        // map key.
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/listConfparamitemsType/" + meetingType.replace("copy", ""))
                .header("Authorization", Config.getVmsToken())
                .async(true)
                .resultType(new TypeToken<Result<ArrayList<ConfigOption>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build().execute(new ResultCallback<Result<ArrayList<ConfigOption>>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                completion.onFailure(new OwtError(errorCode, errorMessage));
            }

            @Override
            public void onSuccess(Result<ArrayList<ConfigOption>> result) {
                if (result.getCode() == 0 && result.getData() != null) {
                    configOptions.put(meetingType, result.getData());
                }
                if (isConfigOptionsLoaded()) {
                    completion.onSuccess(configOptions);
                }
            }
        });
    }

    /**
     * With no parameter JSON, or JSON that fails to parse, audio is on unless the mute override is
     * set. Otherwise the joinAudio key decides, and a missing key means off.
     */
    protected boolean isJoinAudioEnabled(ConfInfo confInfo) {
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            return !confInfo.isJoinAudioMuteOverride();
        }
        JSONObject paramConfig = null;
        try {
            paramConfig = new JSONObject(confInfo.getParametersConfig());
        } catch (JSONException e) {
            e.printStackTrace();
            return !confInfo.isJoinAudioMuteOverride();
        }
        return paramConfig.optBoolean("joinAudio");
    }

    /**
     * Same rule as isJoinAudioEnabled, using joinVideo and the video mute override.
     */
    protected boolean isJoinVideoEnabled(ConfInfo confInfo) {
        if (TextUtils.isEmpty(confInfo.getParametersConfig())) {
            return !confInfo.isJoinVideoMuteOverride();
        }
        JSONObject paramConfig;
        try {
            paramConfig = new JSONObject(confInfo.getParametersConfig());
        } catch (JSONException e) {
            e.printStackTrace();
            return !confInfo.isJoinVideoMuteOverride();
        }
        return paramConfig.optBoolean("joinVideo");
    }

    /**
     * Posts the edited conference body. The raw response text is parsed here, not through the
     * typed result.
     */
    protected void updateConferenceInfo(String confId, JSONObject body) {
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/conference/setConferenceInfo/" + confId)
                .header("Authorization", Config.getVmsToken())
                .jsonBody(body)
                .tag("updateStartedMeeting")
                .async(true)
                .responseParser(new TypedJsonParser<>())
                .responseType(new TypeToken<Result<Void>>(){}.getType())
                .build().execute(new StringListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.show(activity, errorMessage);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "修改会议", "updateStartedMeeting");
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // A response without a code gives -1 and falls through to showing its message.
                    int code = resultJson.optInt("code", -1);
                    if (code == 0) {
                        ToastUtils.show(activity, getStringSafely(R.string.edit_successfully));
                        finishBookingActivity();
                    } else if (code == 2002) {
                        ToastUtils.show(activity, buildBusyErrorMessage(resultJson));
                    } else {
                        ToastUtils.show(activity, resultJson.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "解析失败");
                    finishBookingActivity();
                }
            }

        });
    }

    /**
     * Builds the server message followed by one line per clashing conference, as
     * description(start-end) with both times formatted yyyy-MM-dd HH:mm. One entry with two
     * conferences gives the message plus two lines.
     */
    public String buildBusyErrorMessage(JSONObject result) {
        StringBuilder errorMsgBuilder = new StringBuilder();
        String message = result.optString("message");
        errorMsgBuilder.append(message);
        JSONObject data = result.optJSONObject("data");
        // The loop walks every entry in conferenceInfos, and within each the conferences array.
        JSONArray conferenceInfos = data.optJSONArray("conferenceInfos");
        try {
            for (int i = 0; i < conferenceInfos.length(); ++i) {
                JSONObject conferenceInfo = conferenceInfos.getJSONObject(i);
                JSONArray conferences = conferenceInfo.optJSONArray("conferences");
                for (int j = 0; j < conferences.length(); ++j) {
                    errorMsgBuilder.append("\n");
                    JSONObject conference = conferences.getJSONObject(j);
                    String description = conference.optString("description");
                    errorMsgBuilder.append(description);
                    errorMsgBuilder.append("(");
                    long startTime = conference.optLong("startTime");
                    String startTimeStr = DateUtils.formatMillis(startTime, "yyyy-MM-dd HH:mm");
                    errorMsgBuilder.append(startTimeStr);
                    errorMsgBuilder.append("-");
                    long endTime = conference.optLong("endTime");
                    String endTimeStr = DateUtils.formatMillis(endTime, "yyyy-MM-dd HH:mm");
                    errorMsgBuilder.append(endTimeStr);
                    errorMsgBuilder.append(")");
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "wrapBusyErrorMessage ERROR: " + e.getLocalizedMessage());
        }
        return errorMsgBuilder.toString();
    }

    /**
     * Does nothing when the fragment is detached. Otherwise the bundle is wrapped in a fresh
     * intent as the host's result.
     */
    protected void setActivityResult(int resultCode, Bundle extrasBundle) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtras(extrasBundle);
            getActivity().setResult(resultCode, intent);
        }
    }

    /**
     * A null tag means the user has not picked an end time, so the end moves to the new start plus
     * 60 minutes, e.g. 14:30 gives 15:30. The end picker is also moved so it opens on that value.
     */
    private void onStartTimePicked(Date date, View view) {
        startTime.setTime(date);
        tvMeetingStartTime.setText(DateUtils.formatMillis(date.getTime(), "yyyy-MM-dd HH:mm"));
        if (tvMeetingEndTime.getTag() == null) {
            endTime.setTime(date);
            endTime.add(Calendar.MINUTE, 60);
            tvMeetingEndTime.setText(DateUtils.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            endTimePicker.setDate(endTime);
        }
    }

    private void onEndTimePicked(Date endDate, View view) {
        endTime.setTime(endDate);
        tvMeetingEndTime.setText(DateUtils.formatMillis(endDate.getTime(), "yyyy-MM-dd HH:mm"));
        // The tag marks the end as chosen by the user, so later start picks no longer move it.
        tvMeetingEndTime.setTag("custom");
    }

    /**
     * Builds each picker only once, as a dialog anchored to the bottom of the screen. Both share
     * the same six column flags and style.
     */
    protected void initDatePickers() {
        if (startTimePicker == null) {
            // The lambda sends the picked date into onStartTimePicked, which also keeps the end
            // time in step.
            startTimePicker = new TimePickerBuilder(activity, (date, view) -> onStartTimePicked(date, view))
                    .setDate(startTime)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .isDialog(true).setItemVisibleCount(5).setLineSpacingMultiplier(2f)
                    .isAlphaGradient(true).build();
            // When the picker runs as a dialog, its container is stretched full width at the
            // bottom with no side margins, and the window gets a slide animation and a 0.3 dim.
            Dialog dialog = startTimePicker.getDialog();
            if (dialog != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                params.leftMargin = 0;
                params.rightMargin = 0;
                startTimePicker.getDialogContainerLayout().setLayoutParams(params);
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setDimAmount(0.3f);
                }
            }
        }
        if (endTimePicker == null) {
            // The end picker starts at endTime, and its picks go through onEndTimePicked, which
            // sets the custom tag.
            endTimePicker = new TimePickerBuilder(activity, (endDate, view) -> onEndTimePicked(endDate, view))
                    .setDate(endTime)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .isDialog(true).setItemVisibleCount(5).setLineSpacingMultiplier(2f)
                    .isAlphaGradient(true).build();
            Dialog dialog = endTimePicker.getDialog();
            if (dialog != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                params.leftMargin = 0;
                params.rightMargin = 0;
                endTimePicker.getDialogContainerLayout().setLayoutParams(params);
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setDimAmount(0.3f);
                }
            }
        }
    }
}
