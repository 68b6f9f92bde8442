package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ConferenceRes;
import api.model.Result;
import api.model.UserInvite;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.activity.BookingAcitivity;
import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.ManualJoinActivity;
import com.alvoria.phone.adapter.ConferenceAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;


import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.SubscribeMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the logged-in user's conferences for the current day. The list reloads on view creation,
 * on resume and on pull-to-refresh, and pushed "conf" and "live" messages patch it in place.
 */
@PageTrack
public class MeetingFragment extends BaseFragment implements ConferenceAdapter.ConferenceClickListener
{

    private static final String TAG = "MeetingFragment";

    /**
     * 当前登录用户的ptId
     */
    private String userId = "";


    @BindView(R.id.rv_today_meeting)
    MRecyclerView rvTodayMeeting;

    private ConferenceAdapter conferenceAdapter;

    @Override
    public void initData()
    {
    }

    @Override
    public void onItemClick(View view, ConfInfo conf)
    {
        Intent intent = new Intent(getContext(), ConfInfoActivity.class);
        // Opens the details page without joining. ConfInfoActivity reads these extras under these
        // exact key strings.
        intent.putExtra("auto_join_meeting", false);
        intent.putExtra("ulink_meeting_number", conf.getConfNum());
        intent.putExtra("ulink_confid", conf.getId());
        intent.putExtra("ulink_meeting_passowrd", conf.getPin());
        intent.putExtra("ConfInfo", conf);
        startActivity(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // With the adapter dropped, a later showConferences builds and wires a new one instead of
        // updating a stale one.
        conferenceAdapter = null;
        LogUtils.logDebug(TAG, "onDestroy");
        // The list request and fetchConference share this tag, so this one call covers both kinds
        // of pending request.
        HttpClient2.cancelTag("getConferenceInfo");
    }



    @Override
    public void onResume()
    {
        super.onResume();

        // initViews also loads, so the first display issues this request twice in a row. Both
        // carry the "getConferenceInfo" tag with abortIfTagExist set.
        loadTodayConferences(userId);

    }

    private void loadTodayConferences(String userId)
    {
        // Only the first 50 of the day's conferences are requested. Load-more is switched off in
        // showConferences, so no second page is ever asked for.
        requestConferences(userId, 1, 50);
    }

    /**
     * 请求当前用户今日的会议列表
     */
    private void requestConferences(String userId, int pageNum, int pageSize)
    {
        JSONObject requestBody = new JSONObject();
        try
        {
            requestBody.put("page", pageNum);
            requestBody.put("rows", pageSize);
            requestBody.put("userId", userId);
            requestBody.put("sort", "asc");
            List<String> statusList = new ArrayList<>();
            // These are the statuses MeetingScheduleFragment splits into its "living" set ("0",
            // "1") and its other set ("10"). This list asks for all three together.
            statusList.add("0");
            statusList.add("1");
            statusList.add("10");
            requestBody.put("statusList", new JSONArray(statusList));
            Calendar calendar = Calendar.getInstance();
            // Calendar.set with six fields leaves MILLISECOND at the current value. Called at
            // 14:30:12.345, startTime is 00:00:00.345 and endTime is 23:59:59.345, both in the
            // device's default time zone.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // The "" prefix sends the epoch milliseconds as a JSON string, not as a number.
            requestBody.put("startTime", "" + calendar.getTimeInMillis());
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            requestBody.put("endTime", "" + calendar.getTimeInMillis());
        }
        catch (JSONException e)
        {
            // If a put fails, the request is still sent with only the fields added before it.
            e.printStackTrace();
        }

        HttpClient2.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getConferenceInfo")
                .jsonString(requestBody.toString())
                .abortIfTagExist(true)
                .type(new TypeToken<Result<ConferenceRes>>()
                {
                }.getType())
                .parser(new TypedJsonParser<Result<ConferenceRes>>())
                .build()
                .enqueue(new ResultCallback<Result<ConferenceRes>>()
                {
                    @Override
                    public void onError(int code, String message)
                    {
                        // A null context means the fragment is detached. Both the toast and the
                        // list update are skipped then.
                        if (getContext() != null)
                        {
                            ToastUtils.showToast(activity, message);
                            // On error the shown list is replaced with null rather than kept.
                            showConferences(null);
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        // The binding's unbind sets this field to null, so a response that arrives
                        // after the view is gone must not touch it.
                        if (rvTodayMeeting != null)
                        {
                            rvTodayMeeting.refreshComplete();
                            rvTodayMeeting.loadComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<ConferenceRes> result)
                    {
                        // Code 0 is treated as success, and getData() is then dereferenced without
                        // a null check. Any other code clears the list and shows the server
                        // message.
                        if (result.getCode() == 0)
                        {
                            List<ConfInfo> conferences = result.getData().getConferences();
                            showConferences(conferences);
                        }
                        else
                        {
                            showConferences(null);
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }
                });
    }

    /**
     * 展示数据
     */
    private void showConferences(List<ConfInfo> conferences)
    {
        // Responses and pushed messages can arrive after unbind or detach. Both cases are ignored
        // here.
        if (rvTodayMeeting == null || getContext() == null)
        {
            return;
        }
        // The first data builds the adapter and wires the recycler view once. Every later call
        // only swaps the data.
        if (conferenceAdapter == null)
        {
            conferenceAdapter = new ConferenceAdapter(conferences);
            conferenceAdapter.setOnItemClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.A2(RecyclerView.VERTICAL);
            rvTodayMeeting.setLayoutManager(layoutManager);
            rvTodayMeeting.setAdapter(conferenceAdapter);
            // This screen has no paging, so load-more stays off permanently.
            rvTodayMeeting.setNoMore(true);
            rvTodayMeeting.setOnRefreshListener(new MRecyclerView.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    loadTodayConferences(userId);
                }

                @Override
                public void onLoadMore()
                {

                }
            });
        }
        else
        {
            LogUtils.logDebug(TAG, "updateConferences");
            conferenceAdapter.setConferences(conferences);
        }
    }

    /**
     * 根据会议ID获取会议信息
     */
    private void fetchConference(String confId, app.callback.ResultCallback<Result<ConfInfo>> callback)
    {
        // Fetches one conference by id and hands the whole Result to the callback, which must
        // check the code itself. It shares the list request's tag and abortIfTagExist setting.
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo" + "/" + confId)
                .tag("getConferenceInfo").addHeader("Authorization", Config.getVmsToken())
                .type(new TypeToken<Result<ConfInfo>>()
                {
                }.getType()).parser(new TypedJsonParser<Result<ConfInfo>>())
                .abortIfTagExist(true)
                .build()
                .enqueue(new com.mideto.base.http.callback.ResultCallback<Result<ConfInfo>>()
                {
                    @Override
                    public void onError(int code, String message)
                    {
                        if (callback != null)
                        {
                            callback.onError(new UlinkError(code, message));
                        }
                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> result)
                    {
                        if (callback != null)
                        {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Before the list exists, the conference becomes its only item. Afterwards the adapter decides
     * whether to add or update by its own matching.
     */
    private void addConference(ConfInfo confInfo)
    {
        if (conferenceAdapter != null)
        {
            conferenceAdapter.addOrUpdateConference(confInfo);
        }
        else
        {
            List<ConfInfo> conferences = new ArrayList<>();
            conferences.add(confInfo);
            showConferences(conferences);
        }
    }

    private void removeConference(String confId)
    {
        // If the list was never shown there is nothing to remove, and the message is dropped.
        if (conferenceAdapter != null)
        {
            conferenceAdapter.removeConference(confId);
        }
    }

    /**
     * Sticky delivery means the last posted SubscribeMessage is delivered on registration too. It
     * is handled on the main thread, so the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveSubscribeMessage(SubscribeMessage subscribeMessage)
    {
        LogUtils.logDebug(TAG, "receiveSubscribeMessage:" + subscribeMessage);
        // The info payload must match its type: ConfInfo for "conf" and LiveInfo for "live". Any
        // other combination is ignored.
        if ("conf".equals(subscribeMessage.getType()) && subscribeMessage.getInfo() instanceof ConfInfo)
        {
            ConfInfo confInfo = (ConfInfo) subscribeMessage.getInfo();
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH),
                    23, 59, 59);
            Date conferenceDate = new Date(confInfo.getStartTime());
            // after/before are strict, and the bounds carry the current milliseconds. A start time
            // exactly at a bound counts as not today.
            boolean isToday = conferenceDate.after(startCalendar.getTime()) && conferenceDate.before(endCalendar.getTime());
            if (isToday)
            {
                //参会人中包含当前用户时才添加该会议，否则重新加载今日会议
                boolean isCurrentUser = false;
                // getParticipants() must not be null here, or the loop throws.
                for (UserInvite userInvite : confInfo.getParticipants())
                {
                    if (userId.equals(userInvite.getPtId()))
                    {
                        isCurrentUser = true;
                        break;
                    }
                }
                if (isCurrentUser)
                {
                    addConference(confInfo);
                }
                else
                {
                    loadTodayConferences(userId);
                }
            }
            else
            {
                // A conference whose start moved off today is removed locally without asking the
                // server.
                removeConference(confInfo.getId());
            }
        }
        else if ("live".equals(subscribeMessage.getType()) && subscribeMessage.getInfo() instanceof LiveInfo)
        {
            LiveInfo liveInfo = (LiveInfo) subscribeMessage.getInfo();
            // A live message gives only the id and status. The full ConfInfo is fetched first, and
            // a failed fetch leaves the list unchanged.
            fetchConference(liveInfo.getId(), new app.callback.ResultCallback<Result<ConfInfo>>()
            {
                @Override
                public void onError(UlinkError error)
                {

                }

                @Override
                public void onSuccess(Result<ConfInfo> result)
                {
                    if (result.getCode() == 0 && result.getData() != null)
                    {
                        ConfInfo confInfo = result.getData();
                        // Only this exact pair of values removes the conference. Every other
                        // combination adds or updates it.
                        if (confInfo.getJoinConfAuthType() == 0 && liveInfo.getStatus() == 2)
                        {
                            removeConference(confInfo.getId());
                        }
                        else
                        {
                            addConference(confInfo);
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.iv_entrance_booking)
    public void startBookingActivity()
    {
        Intent intent = new Intent(getContext(), BookingAcitivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_entrance_join)
    public void startJoinActivity()
    {
        Intent intent = new Intent(getContext(), ManualJoinActivity.class);
        // ManualJoinActivity reads this flag; ContainerActivity below reads user_id and
        // content_type.
        intent.putExtra("register_user", true);
        startActivity(intent);
    }

    @OnClick(R.id.iv_entrance_schedule)
    public void startScheduleActivity()
    {
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("content_type", 3);
        startActivity(intent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_meeting;
    }

    @Override
    public void initViews() {
        // Must run before the first load so requests carry the stored id. It falls back to "" when
        // nothing is stored.
        userId = MmkvStore.getString("sp_userid", "");
        loadTodayConferences(userId);
    }
}
