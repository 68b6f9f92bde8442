/*
 * Shows a conference's participants in a header and a two-page ViewPager2 holding a joined-list
 * fragment and a waiting-room fragment, each tab titled with its count. Arguments supply this
 * user's uuid, the host id, the conference id and two flags. isHost compares uuid with host, and
 * with the flags it decides whether the tabs and the add button show. Most public update methods
 * post their work with postRunnable, forward it to one or both children, then refresh the counts.
 * Adding people fetches the current participants over HTTP, opens a picker with them preselected
 * and sends only the newly chosen users back.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import api.model.ParticipantInfo;
import api.model.Result;
import api.model.UserInvite;

import butterknife.BindView;
import butterknife.OnClick;

import app.callback.ResultCallback;
import cm.model.UlinkError;

import com.alvoria.phone.activity.AddParticipantTypeActivity;
import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.Callback;
import com.mideto.base.http.request.GetRequestConfig;
import com.mideto.base.http.request.JsonPutRequestConfig;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.MediaConstraints;

public class ParticipantsFragment extends BaseFragment {
    @BindView(R.id.fl_participants_fragment_header)
    FrameLayout flHeader;
    @BindView(R.id.iv_add_participants)
    ImageView ivAddParticipant;
    @BindView(R.id.tl_room)
    TabLayout tlRoom;
    @BindView(R.id.vp_room)
    ViewPager2 vpRoom;
    @BindView(R.id.tv_participant_count)
    TextView tvParticipantCount;

    /**
     * Read from the arguments in initViews, defaulting to empty strings. They stay null if there
     * are no arguments at all.
     */
    private String uuid;
    private String host;
    private boolean waitingRoomOpened;
    /**
     * Recomputed by updateHostState whenever the host changes.
     */
    private boolean isHost;
    private boolean designatedParticipants;
    private String confId;

    /**
     * Non-null once setupViewPager has built the pages. A later initData only refreshes tab
     * visibility.
     */
    private FragmentTabAdapter pagerAdapter;
    private JoinedRoomFragment joinedFragment;
    private WaitingRoomFragment waitingFragment;

    /**
     * Format strings taking one number, indexed by pager position: joined first, waiting second.
     */
    private final int[] tabTitles = new int[]{
            R.string.participant_number,
            R.string.waiting_participant_number
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_participants;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            uuid = getArguments().getString("uuid", "");
            host = getArguments().getString("host", "");
            waitingRoomOpened = getArguments().getBoolean("waitingRoomOpened", false);
            designatedParticipants = getArguments().getBoolean("designatedParticipants", false);
            confId = getArguments().getString("confId", "");

            // If both keys are absent, both default to empty and this evaluates to true.
            isHost = TextUtils.equals(uuid, host);
        }
    }

    @Override
    public void initData() {
        // Builds the pager first, so the child fragments exist before anything forwards to them.
        setupViewPager();
        updateAddButtonVisibility();
    }

    /**
     * Sends a GET with the stored token. A body code of 0 passes the data on. Any other code
     * becomes a UlinkError carrying the server's code and message, and an HTTP failure carries the
     * status code and response text. The tag lets onDestroyView cancel it, and a loading dialog
     * covers the request from start to finish.
     */
    private void queryConfInfo(String confId, ResultCallback<ConfInfo> callback) {
        GetRequestConfig requestConfig = (GetRequestConfig) HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
                .tag("queryConfInfo")
                .header("Authorization", Config.getVmsToken())
                .resultType(new TypeToken<Result<ConfInfo>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .async(true);

        requestConfig.build().enqueue(new Callback<Result<ConfInfo>>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "加载中", "queryConfInfo");
            }

            @Override
            public void onSuccess(Result<ConfInfo> result) {
                if (result.getCode() == 0) {
                    callback.onSuccess(result.getData());
                } else {
                    callback.onError(new UlinkError(result.getCode(), result.getMessage()));
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                callback.onError(new UlinkError(statusCode, responseString));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    /**
     * Builds one JSON object per selected user from its id and name, with name also used as alias
     * and fixed ptType 1, master false and priority 0, then PUTs the array. A JSONException is
     * only printed, and the partly filled object is still added.
     */
    private void addParticipants(String confId, List<UserSelector> users, ResultCallback<Result<Void>> callback) {
        JSONArray jsonArray = new JSONArray();
        for (UserSelector user : users) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ptId", user.getId());
                jsonObject.put("ptType", 1);
                jsonObject.put("master", false);
                jsonObject.put("name", user.getName());
                jsonObject.put("priority", 0);
                jsonObject.put("alias", user.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        JsonPutRequestConfig requestConfig = (JsonPutRequestConfig) HttpClient2.put()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/addParticipant/" + confId)
                .tag("addParticipants")
                .header("Authorization", Config.getVmsToken())
                .jsonBody(jsonArray.toString())
                .resultType(new TypeToken<Result<Void>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .async(true);
        requestConfig.build().enqueue(new Callback<Result<Void>>() {
            @Override
            public void onFailure(int statusCode, String responseString) {
                callback.onError(new UlinkError(statusCode, responseString));
            }

            @Override
            public void onSuccess(Result<Void> result) {
                // Same success rule as queryConfInfo: only code 0 counts as success.
                if (result.getCode().intValue() == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new UlinkError(result.getCode(), result.getMessage()));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(activity, "加载中", "addParticipants");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    private void updateAddButtonVisibility() {
        // The add button shows only for the host when designatedParticipants is set.
        ivAddParticipant.setVisibility(isHost && designatedParticipants ? View.VISIBLE : View.GONE);
    }

    private void updateTabLayoutVisibility() {
        // Hiding the tabs also returns the pager to the joined page. Swiping is off, so the user
        // could not leave the waiting page otherwise.
        boolean showWaitingTab = isHost && waitingRoomOpened;
        if (showWaitingTab) {
            tlRoom.setVisibility(View.VISIBLE);
        } else {
            tlRoom.setVisibility(View.GONE);
            vpRoom.setCurrentItem(0);
        }
    }

    private void setupViewPager() {
        // The pages are built only once per adapter.
        if (pagerAdapter != null) {
            updateTabLayoutVisibility();
            return;
        }

        joinedFragment = new JoinedRoomFragment();
        // Both children receive the same argument bundle as this fragment.
        joinedFragment.setArguments(getArguments());
        waitingFragment = new WaitingRoomFragment();
        waitingFragment.setArguments(getArguments());

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), getLifecycle());
        pagerAdapter.addFragment(joinedFragment);
        pagerAdapter.addFragment(waitingFragment);

        // With swiping off, pages change only through the tabs or setCurrentItem.
        vpRoom.setUserInputEnabled(false);
        vpRoom.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so both are created and kept.
        vpRoom.setOffscreenPageLimit(2);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tlRoom, vpRoom, this::setTabTitle);
        tabLayoutMediator.attach();

        // Refresh the counts whenever a child fragment reports a lifecycle change
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager f, Fragment fragment) {
                super.onFragmentResumed(f, fragment);
                // Passing false below limits this to direct children, so resumes deeper down do
                // not trigger a refresh.
                updateParticipantCounts();
            }
        }, false);

        updateTabLayoutVisibility();
    }

    private void setTabTitle(TabLayout.Tab tab, int position) {
        // Initial titles show 0; updateParticipantCounts replaces them with real counts.
        tab.setText(String.format(getStringSafely(tabTitles[position]), 0));
    }

    public void updateHostState(String host) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Host status is recomputed on each change, so losing the host role hides the tabs
                // and the add button again.
                isHost = TextUtils.equals(host, uuid);
                updateTabLayoutVisibility();
                updateAddButtonVisibility();
                joinedFragment.updateHostVisibility(host);
                updateParticipantCounts();
            }
        });
    }

    public void setWaitingRoomOpened(boolean opened) {
        waitingRoomOpened = opened;
        // Runs immediately rather than posted. joinedFragment is created in setupViewPager, so
        // initData must have run first.
        joinedFragment.updateWaitingRoomItem(opened);
        updateTabLayoutVisibility();
    }

    public void addParticipant(ParticipantInfo participantInfo) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The participant's waiting flag decides which list receives them.
                if (participantInfo.isWaiting()) {
                    waitingFragment.addParticipant(participantInfo);
                } else {
                    joinedFragment.addParticipant(participantInfo);
                }
                updateParticipantCounts();
            }
        });
    }

    public void removeParticipant(String id) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The id alone does not say which list holds the participant, so removal is tried
                // in both.
                joinedFragment.removeParticipant(id);
                waitingFragment.removeParticipant(new ParticipantInfo(id));
                updateParticipantCounts();
            }
        });
    }

    public void notifyParticipantUpdated(String uuid) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateCallTheRoll(uuid);
            }
        });
    }

    public void updateParticipantState(String id, boolean video) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.setParticipantVideo(id, video);
                waitingFragment.setParticipantWaiting(id, video);
            }
        });
    }

    public void renameParticipant(String id, String nickname) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateParticipantNickname(id, nickname);
                waitingFragment.updateParticipantName(id, nickname);
            }
        });
    }

    public void setParticipantWaiting(String id, boolean waiting) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (waiting) {
                    // Moving between lists: the entry is taken out of one child, its flag flipped,
                    // and added to the other. If the id is not in the source list, nothing moves,
                    // but the counts are still refreshed.
                    ParticipantInfo participant = joinedFragment.removeParticipant(id);
                    if (participant != null) {
                        participant.setWaiting(true);
                        waitingFragment.addParticipant(participant);
                    }
                } else {
                    ParticipantInfo participant = new ParticipantInfo(id);
                    participant = waitingFragment.removeParticipant(participant);
                    if (participant != null) {
                        participant.setWaiting(false);
                        joinedFragment.addParticipant(participant);
                    }
                }
                updateParticipantCounts();
            }
        });
    }

    public void updateParticipantFlag(String id, boolean hand) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateParticipantAudio(id, hand);
            }
        });
    }

    public void clearParticipantFlag(String id) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateParticipantStatus(id);
            }
        });
    }

    public void updateParticipantTrack(ParticipantInfo source, MediaConstraints.TrackKind audio) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateParticipantTrack(source, audio);
            }
        });
    }

    public void updateParticipantList(ArrayList<String> hands) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                joinedFragment.updateHands(hands);
            }
        });
    }

    @OnClick(R.id.iv_participant_back)
    public void back() {
        // The fragment is hidden, not removed, so its children and lists survive. The commit runs
        // synchronously and is allowed after state has been saved.
        getParentFragmentManager().beginTransaction()
                .hide(this)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when resultCode is 0 and an Intent came back.
        if (resultCode == 0 && data != null) {
            List<UserSelector> list = data.getParcelableArrayListExtra("result");
            List<UserSelector> selectedUsers = new ArrayList<>();
            if (list == null) {
                return;
            }
            for (UserSelector userTreeNode : list) {
                // Users already in the conference are passed in as not unselectable, so this
                // filter keeps only the newly picked ones. If none remain, no request is sent.
                if (userTreeNode.isCanUnSelect()) {
                    selectedUsers.add(userTreeNode);
                }
            }
            if (selectedUsers.isEmpty()) {
                return;
            }
            addParticipants(confId, selectedUsers, new ResultCallback<Result<Void>>() {
                @Override
                public void onSuccess(Result<Void> data) {
                    ToastUtils.show(activity, "添加成功");
                }

                @Override
                public void onError(UlinkError error) {
                    ToastUtils.show(activity, error.errorMessage);
                }
            });
        }
    }

    @OnClick(R.id.iv_add_participants)
    public void showAddParticipantsFragment() {
        openAddParticipant();
    }

    private void openAddParticipant() {
        // Without a conference id there is nothing to query.
        if (TextUtils.isEmpty(confId)) {
            ToastUtils.show(getActivity(), "数据错误");
            return;
        }
        queryConfInfo(confId, new ResultCallback<ConfInfo>() {
            @Override
            public void onSuccess(ConfInfo confInfo) {
                List<UserSelector> participants = new ArrayList<>();
                if (confInfo.getParticipants() != null) {
                    for (UserInvite participant : confInfo.getParticipants()) {
                        UserSelector userInvite = UserSelector.wrapUserInvite(participant);
                        // Existing participants go to the picker preselected and locked against
                        // unselecting.
                        participants.add(userInvite.setCanUnSelect(false));
                    }
                }
                Intent intent = new Intent(activity, AddParticipantTypeActivity.class);
                intent.putExtra("users_selected", (ArrayList<UserSelector>) participants);
                intent.putExtra("content_type", 0);
                // Request code 0; onActivityResult ignores the request code.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onError(UlinkError error) {
                ToastUtils.show(activity, error.errorMessage);
            }
        });
    }

    private void updateParticipantCounts() {
        // A tab may not exist yet, so each title update is skipped when getTabAt returns null.
        TabLayout.Tab participantsTab = tlRoom.getTabAt(0);
        if (participantsTab != null) {
            participantsTab.setText(String.format(getStringSafely(tabTitles[0]), joinedFragment.getParticipantCount()));
        }
        TabLayout.Tab waitingTab = tlRoom.getTabAt(1);
        if (waitingTab != null) {
            waitingTab.setText(String.format(getStringSafely(tabTitles[1]), waitingFragment.getParticipantCount()));
        }
        // With the tabs hidden, the header carries the joined count itself. Otherwise it shows a
        // plain title, since the tabs already show counts.
        tvParticipantCount.setText(tlRoom.getVisibility() == View.GONE ?
                String.format(getStringSafely(tabTitles[0]), joinedFragment.getParticipantCount()) :
                getStringSafely(R.string.participant_header_title)
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled by tag so their callbacks do not reach the views being
        // torn down.
        HttpClient2.cancel("queryConfInfo");
        HttpClient2.cancel("addParticipants");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Dark status-bar text while the panel is visible and light text once it is hidden; the
        // joined list is told of the change too.
        ImmersionBar.with(this)
                .statusBarDarkFont(!hidden)
                .keyboardEnable(true)
                .titleBar(flHeader)
                .init();
        if (joinedFragment != null) {
            joinedFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(flHeader)
                .keyboardEnable(true)
                .init();
    }

}
