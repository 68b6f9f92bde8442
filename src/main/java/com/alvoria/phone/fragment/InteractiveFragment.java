/*
 * Runs the interactive panel beside a live stream: an intro tab and an optional chat tab in a
 * ViewPager2, plus a floating icon that opens a popup of pending lotteries, lottery winner lists
 * and questionnaires. Entries come from EventBus events (LiveOperator, sticky ChatMessage,
 * EcmConnectionState) and from HTTP loads made in initViews and again on each reconnect. Each new
 * entry goes to the chat fragment, and then either into the open popup's adapter or into the
 * shared messages list. Taps on popup rows or chat entries route to showLuckyView,
 * showLotteryWinners or showQuestionnaire. The messages list and confId are set in initViews, and
 * handlers that read them expect that to have run.
 */
package com.alvoria.phone.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.adapter.LotteryAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryInitializeConfigRep;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.view.luckyview.LuckyDrawController;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.XRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.listener.StringListener;
import com.mideto.base.http.listener.TypedListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.http.request.GetRequestConfig;
import com.mideto.base.http.request.JsonPutRequestConfig;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;

import app.callback.ResultCallback;

import ecm.model.ChatMessage;
import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.LiveOperator;
import ecm.model.LotteryLogInfo;
import ecm.model.LotteryOperator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播页面
 */
@PageTrack
public class InteractiveFragment extends BaseFragment implements QuestionnaireFragment.AwardCallback {

  private static final String TAG = InteractiveFragment.class.getSimpleName();

  /**
   * tab
   */
  private final int[] tabTitles = new int[]{
      R.string.live_introduction, R.string.live_chat
  };
  /**
   * Views bound from fragment_interactive: the tab strip, the tab pages, and the floating icon
   * that opens the question popup.
   */
  @BindView(R.id.tl_interactive)
  TabLayout tlInteractive;
  @BindView(R.id.vp_interactive)
  ViewPager2 vpInteractive;
  @BindView(R.id.iv_questions)
  ImageView ivQuestions;

  /**
   * Position 0 always holds the intro fragment; position 1 holds the chat fragment only while live
   * chat is on, so an item count above 1 means the chat tab exists.
   */
  private FragmentTabAdapter pagerAdapter;
  /**
   * Created lazily by ensureCommentFragment and null until chat is first enabled, which is why
   * every use is null-checked.
   */
  private LivingCommentFragment commentFragment;
  private SimpleMeetingInfoFragment meetingInfoFragment;

  /**
   * Root view height captured after layout in initData and handed to each QuestionnaireFragment;
   * it stays 0 if a questionnaire opens before that post has run.
   */
  private int measuredHeight;
  private QuestionnaireFragment questionnaireFragment;
  /**
   * Rebuilt on every open; while it is showing, new entries go to its adapter instead of to
   * messages.
   */
  private PopupWindow questionPopup;

  /**
   * Live id from the "ulink_confid" argument; incoming events and chat messages with any other
   * live id are ignored.
   */
  private String confId;
  private String liveUser;
  private TabLayoutMediator tabMediator;
  /**
   * Holds the most recent controller, either a draw or a winner list, and is read only to decide
   * whether something is already on screen.
   */
  private LuckyDrawController luckyView;

  /**
   * 记录未读消息
   */
  private int unreadCount;
  /**
   * Starts true, then is overwritten by conference info and CONF_TALK_ENABLE events;
   * ensureCommentFragment copies it into the arguments the chat fragment receives.
   */
  private boolean confTalkEnabled = true;
  /**
   * Pending popup entries in arrival order; the last entry decides which icon removeLotteryMessage
   * shows.
   */
  private List<AggregateMessage> messages;

  /**
   * Wraps an activity id and name as a LOTTERY entry keyed by that id. It is called for launch
   * events, for questionnaire awards and for each award returned by the initial lottery load.
   */
  private void addLotteryLaunch(String id, String name) {
    LotterySummary data = new LotterySummary(id, name);
    AggregateMessage message = new AggregateMessage(id,
        AggregateMessage.MessageType.LOTTERY, data);
    if (commentFragment != null) {
      commentFragment.addReceivedMessage(message);
    }

    // With the popup open, the adapter receives the entry so the visible list updates; otherwise
    // the entry is queued in messages for the next open.
    if (questionPopup != null && questionPopup.isShowing()) {
      XRecyclerView recyclerView = questionPopup.getContentView().findViewById(R.id.rv_question);
      LotteryAdapter adapter = (LotteryAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.addOrUpdateItem(message);
      }
    } else {
      upsertMessage(message);
    }
    updateQuestionIcon(true, R.drawable.ic_float_red_envelope);
  }

  /**
   * Turns each log record into a phone and name summary; for example, a log with two records
   * yields a winner list of two entries under the activity's id.
   */
  private void addLotteryLog(LotteryOperator data) {
    List<LotteryWinner.WinnerSummary> winners = new ArrayList<>();
    for (LotteryLogInfo logInfo : data.getLotteryLogListInfo()) {
      winners.add(new LotteryWinner.WinnerSummary(logInfo.getPhone(), logInfo.getName()));
    }
    LotteryWinner winner = new LotteryWinner(data.getActivityId(), data.getActivityName(), winners);
    AggregateMessage message = new AggregateMessage(winner.getId(),
        AggregateMessage.MessageType.LOTTERY_LOG, winner);

    if (commentFragment != null) {
      commentFragment.addReceivedMessage(message);
    }

    if (questionPopup != null && questionPopup.isShowing()) {
      XRecyclerView recyclerView = questionPopup.getContentView().findViewById(R.id.rv_question);
      LotteryAdapter adapter = (LotteryAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.addOrUpdateItem(message);
      }
    } else {
      upsertMessage(message);
    }

    updateQuestionIcon(true, R.drawable.ic_float_red_envelope);
  }

  /**
   * Linear scan: the first stored entry equal to the new one is replaced in place, keeping its
   * position; if there is no match, the entry is appended to the end.
   */
  private void upsertMessage(AggregateMessage message) {
    int i = 0;
    while (i < messages.size()) {
      AggregateMessage target = messages.get(i);
      if (target.equals(message)) {
        messages.set(i, message);
        return;
      }
      i++;
    }
    messages.add(message);
  }

  /**
   * Builds the chat fragment once and sends its row taps to the same actions the popup uses. On
   * every call it writes confTalkEnabled into this fragment's arguments and then gives that same
   * bundle to the chat fragment; with no arguments, the flag is not passed on.
   */
  private Fragment ensureCommentFragment() {
    if (commentFragment == null) {
      commentFragment = new LivingCommentFragment();
      commentFragment.setActionListener(new LivingCommentFragment.MessageActionListener() {
        @Override
        public void onLotteryWinner(LotteryWinner data) {
          showLotteryWinners(data.getWinners());
        }

        @Override
        public void onLotterySummary(LotterySummary data) {
          showLuckyView(data.getId());
        }

        @Override
        public void onQuestionnaire(String data) {
          showQuestionnaire(data);
        }
      });
    }
    Bundle arguments = getArguments();
    if (arguments != null) {
      arguments.putBoolean("confTalkEnable", confTalkEnabled);
    }
    commentFragment.setArguments(getArguments());
    return commentFragment;
  }

  /**
   * Only a negative resId skips the image change. removeLotteryMessage passes 0 along with
   * show=false, so setImageResource is still called while the icon is hidden.
   */
  private void updateQuestionIcon(boolean show, int resId) {
    if (resId >= 0) {
      ivQuestions.setImageResource(resId);
    }
    ivQuestions.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * When live chat is on, an existing chat tab gets the new top message and live state, and a
   * missing one is added. When live chat is off, tab 1 is removed. The intro fragment is updated
   * in every case that has data.
   */
  private void handleLiveInfo(LiveOperator data) {
    if (data.getData() != null) {
      LiveInfo info = (LiveInfo) data.getData();
      if (info.getIsLiveChat() == 1) {
        if (pagerAdapter.getItemCount() > 1) {
          commentFragment.setTopMessage(info.getTopMessage());
          commentFragment.updateLiveState(info);
        } else {
          pagerAdapter.addFragment(ensureCommentFragment());
        }
      } else if (pagerAdapter.getItemCount() > 1) {
        pagerAdapter.removeFragment(1);
      }

      meetingInfoFragment.updateInfo(info);
    }
  }

  /**
   * Handles three actions: launch adds the entry and may open the draw, end removes it, and log
   * adds a winner list. Any other action is ignored.
   */
  private void handleLotteryOperator(LiveOperator data) {
    if (data.getData() != null) {
      LotteryOperator operator = (LotteryOperator) data.getData();
      if ("launch".equals(operator.getAction())) {
        addLotteryLaunch(operator.getActivityId(), operator.getActivityName());

        // Opens the draw automatically only in portrait and only when no questionnaire or draw is
        // already on screen.
        if (!isQuestionnaireShowing()
            && !isLuckyViewShowing()
            && isPortrait()) {
          showLuckyView(operator.getActivityId());
        }
      } else if ("end".equals(operator.getAction())) {
        removeLotteryMessage(operator.getActivityId());
      } else if ("log".equals(operator.getAction())) {
        addLotteryLog(operator);
      }
    }
  }

  private void addQuestionnaire(String data) {
    // The questionnaire id serves as both the entry id and its payload, so a repeated id replaces
    // the earlier entry through upsertMessage.
    AggregateMessage message = new AggregateMessage(data, AggregateMessage.MessageType.QUESTIONNAIRE, data);
    if (commentFragment != null) {
      commentFragment.addReceivedMessage(message);
    }

    if (questionPopup != null && questionPopup.isShowing()) {
      XRecyclerView recyclerView = questionPopup.getContentView().findViewById(R.id.rv_question);
      LotteryAdapter adapter = (LotteryAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.addOrUpdateItem(message);
      }
    } else {
      upsertMessage(message);
    }
    updateQuestionIcon(true, R.drawable.ic_questionnaire);
  }

  /**
   * True only while a questionnaire dialog exists and is visible.
   */
  public boolean isQuestionnaireShowing() {
    return questionnaireFragment != null
        && questionnaireFragment.getDialog() != null
        && questionnaireFragment.getDialog().isShowing();
  }

  @Override
  public void initData() {
    setupTabs();
    // Posted so it runs after the first layout pass, when the measured height is no longer 0.
    rootView.post(new Runnable() {
      @Override
      public void run() {
        measuredHeight = rootView.getMeasuredHeight();
      }
    });
  }

  private void setupTabs() {
    // The null check keeps a repeated initData call from rebuilding the tabs and adding duplicate
    // pages.
    if (pagerAdapter == null) {
      pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), getLifecycle());

      meetingInfoFragment = new SimpleMeetingInfoFragment();
      meetingInfoFragment.setArguments(getArguments());
      pagerAdapter.addFragment(meetingInfoFragment);

      if (hasLiveChat()) {
        pagerAdapter.addFragment(ensureCommentFragment());
      }

      // Swiping is disabled so pages change only through the tabs; an offscreen limit of 1 keeps
      // the other page alive.
      vpInteractive.setUserInputEnabled(false);
      vpInteractive.setAdapter(pagerAdapter);
      vpInteractive.setOffscreenPageLimit(1);
      // Each tab gets a custom view from configureTab, and the unread badge lives inside that
      // view.
      tabMediator = new TabLayoutMediator(tlInteractive, vpInteractive,
          (tab, position) -> configureTab(tab, position));

      tlInteractive.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
          // Selecting the chat tab hides its badge and resets the unread counter; this only works
          // if the custom view was already set.
          if (tab.getPosition() == 1) {
            if (tab.getCustomView() != null) {
              View textView = tab.getCustomView().findViewById(R.id.tv_msg_count);
              textView.setVisibility(View.GONE);
              unreadCount = 0;
            }
          }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
      });
      // Attached after the listener is added, so the tabs and pages are linked only once both are
      // configured.
      tabMediator.attach();
    }
  }

  @Override
  public void onAward(String id, String name, boolean hasLog) {
    addLotteryLaunch(id, name);
    if (hasLog
        && !isQuestionnaireShowing()
        && !isLuckyViewShowing()) {
      if (isPortrait()) {
        showLuckyView(id);
      }
    }
  }

  private boolean isLuckyViewShowing() {
    return luckyView != null
        && luckyView.isShowing();
  }

  private boolean isPortrait() {
    // Returns false when the fragment has no activity, so auto-open does nothing while detached.
    return activity != null &&
        activity.getResources()
            .getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT;
  }


  /**
   * Reads the "live_info" parcelable; chat starts enabled only when its isLiveChat value is 1.
   */
  private boolean hasLiveChat() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      LiveInfo info = getArguments().getParcelable("live_info");
      if (info != null && info.getIsLiveChat() == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * The position indexes tabTitles, which has two entries, matching the two pages the adapter can
   * hold.
   */
  private void configureTab(TabLayout.Tab tab, int position) {
    View tabView = LayoutInflater.from(activity).inflate(R.layout.tab_live_interactive, null);
    TextView tvTitle = tabView.findViewById(R.id.tv_title);
    tvTitle.setText(tabTitles[position]);
    tab.setCustomView(tabView);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Rotating to landscape closes the popup; the draw is likewise opened automatically only in
    // portrait.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (questionPopup != null && questionPopup.isShowing()) {
        questionPopup.dismiss();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the last sticky ChatMessage so a later subscriber does not receive this stream's
    // final chat line.
    EventBus.getDefault().removeStickyEvent(ChatMessage.class);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void receiveLiveMessage(LiveOperator data) {
    LogUtils.logDebug(TAG, JsonUtils.toJson(data));
    if (!TextUtils.equals(confId, data.getLive_id())) {
      // not this conference
      return;
    }

    switch (data.getOperate()) {
      case LIVE_INFO:
        handleLiveInfo(data);
        break;

      case SATISFACTION_IFNO:
        // The payload's string form is used as the questionnaire id.
        addQuestionnaire(data.getData().toString());
        break;

      case LOTTERY_INFO:
        handleLotteryOperator(data);
        break;

      case LIVE_STATE:
        if (commentFragment != null) {
          // The payload is cast to a JSONObject; a missing "liveThumbsUpCount" yields 0 through
          // optLong.
          JSONObject json = (JSONObject) data.getData();
          commentFragment.updateLikeCount(json.optLong("liveThumbsUpCount"));
        }
        break;

      case CONF_TALK_ENABLE:
        // Only a Boolean true payload enables chat; null or any other type disables it.
        confTalkEnabled = Boolean.TRUE.equals(data.getData());
        LogUtils.logDebug(TAG, "CONF_TALK_ENABLE: " + confTalkEnabled);
        if (commentFragment != null) {
          commentFragment.setChatEnabled(confTalkEnabled);
        }
        break;

      case CANCEL_IMAGE:
        if (commentFragment != null) {
          String messageId = null;
          // Null data sends a null id to withdrawMessage. A missing "msgId" sends "" instead.
          if (data.getData() != null) {
            JSONObject json = (JSONObject) data.getData();
            messageId = json.optString("msgId");
          }

          AppLogger.debug(TAG, "撤回图片：" + messageId);
          commentFragment.withdrawMessage(messageId);
        }
        break;

      default:
        break;
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void receiveMessage(ChatMessage message) {
    LogUtils.logDebug("test", JsonUtils.toJson(message));
    if (TextUtils.equals(message.getLiveId(), confId)) {
      if (commentFragment != null && commentFragment.isAdded()) {
        commentFragment.addChatMessage(message);
        if (vpInteractive.getCurrentItem() != 1) {
          TabLayout.Tab tab = tlInteractive.getTabAt(1);
          if (tab != null && tab.getCustomView() != null) {
            TextView textView = tab.getCustomView().findViewById(R.id.tv_msg_count);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(++unreadCount));
          }
        }
      }
    }
  }

  @OnClick({R.id.iv_questions})
  public void openQuestions(View view) {
    if (questionPopup != null && questionPopup.isShowing()) {
      questionPopup.dismiss();
    } else {
      View contentView = LayoutInflater.from(activity).inflate(
          R.layout.layout_question_list, null, false);
      contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      XRecyclerView rvQuestions = contentView.findViewById(R.id.rv_question);
      rvQuestions.setPullRefreshEnabled(false);
      rvQuestions.setLoadingMoreEnabled(false);
      // Row taps use the same routing as the chat fragment's listener: questionnaire, lottery
      // draw, or winner list, chosen by entry type.
      BaseRecyclerAdapter adapter = new LotteryAdapter(messages);
      adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<AggregateMessage>() {
        @Override
        public void onItemClick(View view, AggregateMessage data, int position) {
          if (data.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
            String id = (String) data.getData();
            showQuestionnaire(id);
          } else if (data.getType() == AggregateMessage.MessageType.LOTTERY) {
            String activityId = ((LotterySummary) data.getData()).getId();
            showLuckyView(activityId);
          } else if (data.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
            List<LotteryWinner.WinnerSummary> summaries = ((LotteryWinner) data.getData())
                .getWinners();
            showLotteryWinners(summaries);
          }
        }

        @Override
        public boolean onItemLongClick(View view, AggregateMessage data, int position) {
          return false;
        }
      });
      LinearLayoutManager llm = new LinearLayoutManager(getContext());
      llm.setOrientation(LinearLayoutManager.VERTICAL);
      rvQuestions.setLayoutManager(llm);
      rvQuestions.setAdapter(adapter);

      // Focusable and outside-touchable with a background set, so a tap outside the popup
      // dismisses it.
      questionPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT, true);
      questionPopup.setAnimationStyle(R.anim.anim_pop);
      questionPopup.setOutsideTouchable(true);
      questionPopup.setFocusable(true);
      questionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      questionPopup.showAsDropDown(tlInteractive, 0, 0);
    }
  }

  /**
   * Posts the user and live identifiers as a JSON body and returns results on the main thread. A
   * response with no data or no initial config list is reported through onError with the server's
   * code and message.
   */
  private void requestLotteryConfig(String confId, String liveUserId,
      String userType, String status,
      String sortType, String liveUid,
      String activityId,
      ResultCallback<Result<LotteryInitializeConfigRep>> callback) {
    JSONObject params = new JSONObject();
    try {
      params.put("liveId", confId);
      params.put("liveUserId", liveUserId);
      params.put("userType", userType); // 1 - 游客 2 - 用户 3-终端
      params.put("status", status);
      params.put("lotterySortType", sortType);
      params.put("supply", liveUid);
      params.put("activityId", activityId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ((JsonPutRequestConfig) HttpClient2.json().url(Config.getVmsUrl() + "/admin/lottery/getInitializeConfig")
        .tag("getInitializeConfig")
        .header("Authorization", Config.getVmsToken())
        .body(params.toString())
        .responseType(new TypeToken<Result<LotteryInitializeConfigRep>>() {
        }.getType())
        .parser(new TypedJsonParser<>())
        .mainThread(true))
        .build()
        .enqueue(new TypedListener<Result<LotteryInitializeConfigRep>>() {
          @Override
          public void onFailure(int code, String message) {
            callback.onError(new UlinkError(code, message));
          }

          @Override
          public void onResult(Result<LotteryInitializeConfigRep> rep) {
            if (rep.getData() == null || rep.getData().getInitialLotteryConfigList() == null) {
              callback.onError(new UlinkError(rep.getCode(), rep.getMessage()));
            } else {
              callback.onSuccess(rep);
            }
          }
        });
  }

  /**
   * Adds a lottery entry for each returned award. When autoOpen is true, the draw for the first
   * award is opened. An empty list does nothing, and errors are ignored.
   */
  private void loadInitialLottery(String activityId, boolean autoOpen) {
    ResultCallback<Result<LotteryInitializeConfigRep>> callback = new ResultCallback<Result<LotteryInitializeConfigRep>>() {
      @Override
      public void onSuccess(Result<LotteryInitializeConfigRep> data) {
        List<LotteryAward> lotteryAwards = data.getData().getInitialLotteryConfigList();
        if (lotteryAwards.isEmpty()) {
          return;
        }

        for (LotteryAward lotteryAward : lotteryAwards) {
          InteractiveFragment.this.addLotteryLaunch(lotteryAward.getLotteryAwardActivity().getId(),
              lotteryAward.getLotteryAwardActivity().getName());
        }

        if (autoOpen) {
          String uuid = lotteryAwards.get(0).getLotteryAwardActivity().getId();
          InteractiveFragment.this.showLuckyView(uuid);
        }
      }

      @Override
      public void onError(UlinkError error) {
      }
    };

    // Picks the identity: a non-empty account id wins (type "2"); otherwise the temporary live
    // user is used (type "1"); if both are empty, the terminal name is used (type "3"). For
    // example, empty account and temp ids give the terminal name with type "3".
    String tuserId = MmkvStore.getString("live_tmp_user_id_" + confId, "");
    String accountId = MmkvStore.getString("sp_userid", "");
    String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
    String loginId = tuserId;
    String userType = "1";
    if (!TextUtils.isEmpty(accountId)) {
      loginId = accountId;
      userType = "2";
    } else if (TextUtils.isEmpty(loginId)) {
      loginId = terminalName;
      userType = "3";
    }
    // Status "1" and sort "asc" are sent as fixed values; activityId is null for both calls shown.
    requestLotteryConfig(InteractiveFragment.this.confId, loginId, userType, "1", "asc",
        liveUser, activityId, callback);
  }

  /**
   * Reads the conference's parametersConfig JSON and takes confTalkEnable from it, defaulting to
   * true when the key is absent. If parsing fails, the previous value is kept. The result is
   * pushed to the chat fragment only for code 0 with data.
   */
  private void loadConfInfo(String confId) {
    ((GetRequestConfig) HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + confId)
        .tag("queryConfInfo")
        .header("Authorization", Config.getVmsToken())
        .responseType(new TypeToken<Result<ConfInfo>>() {
        }.getType())
        .parser(new TypedJsonParser<>())
        .mainThread(true))
        .build()
        .enqueue(new TypedListener<Result<ConfInfo>>() {
          @Override
          public void onFailure(int code, String message) {
          }

          @Override
          public void onResult(Result<ConfInfo> rep) {
            if (rep.getCode() == 0 && rep.getData() != null) {
              String parameters = rep.getData().getParametersConfig();
              try {
                JSONObject paramJson = new JSONObject(parameters);
                confTalkEnabled = paramJson.optBoolean("confTalkEnable", true);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              LogUtils.logDebug(TAG, "query CONF_TALK_ENABLE: " + confTalkEnabled);
              if (commentFragment != null) {
                commentFragment.setChatEnabled(confTalkEnabled);
              }
            }
          }
        });
  }

  private void loadTodoSatisfaction() {
    // Defaults here are null rather than "", so createUserId falls back to the temporary id only
    // when no account id is stored at all. A null value passed to put leaves that key out of the
    // body.
    String tuserId = MmkvStore.getString("live_tmp_user_id_" + confId, null);
    String accountId = MmkvStore.getString("sp_userid", null);
    String token = MmkvStore.getString("live_token_" + confId, null);
    String terminalName = MmkvStore.getString("sp_ecm_terminal_name", null);
    JSONObject body = new JSONObject();
    try {
      body.put("destId", confId);
      body.put("createUserId", accountId != null ? accountId : tuserId);
      body.put("token", token);
      body.put("terminalName", terminalName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpClient2.json().url(Config.getVmsUrl() + "/admin/api/v2/associated/getTodoLiveSatis")
        .tag("getTodoLiveSatis")
        .header("Authorization", Config.getVmsToken())
        .body(body.toString())
        .mainThread(true)
        .build()
        .enqueue(new StringListener() {
          @Override
          public void onFailure(int code, String message) {
            LogUtils.logError(TAG, message);
          }

          @Override
          public void onResponse(String rep) {
            try {
              JSONObject jsonObject = new JSONObject(rep);
              // On code 0, each element of data with a non-empty id becomes a questionnaire entry.
              // A missing code or data key throws JSONException, which is logged.
              if (jsonObject.getInt("code") == 0) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                  JSONObject item = array.getJSONObject(i);
                  String id = item.optString("id");
                  if (!TextUtils.isEmpty(id)) {
                    addQuestionnaire(id);
                  }
                }
              }
            } catch (JSONException e) {
              LogUtils.logError(TAG, e.getLocalizedMessage());
            }
          }
        });
  }

  private void removeLotteryMessage(String activityId) {
    // The placeholder carries only the activity id and the LOTTERY type, so removal succeeds only
    // if AggregateMessage.equals treats it as equal to the stored entry.
    AggregateMessage dummy = new AggregateMessage(
        activityId, AggregateMessage.MessageType.LOTTERY, null);
    if (questionPopup != null && questionPopup.isShowing()) {
      XRecyclerView recyclerView = questionPopup.getContentView().findViewById(R.id.rv_question);
      LotteryAdapter adapter = (LotteryAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.removeItem(dummy);
      }
    } else {
      messages.remove(dummy);
    }

    // With nothing left, the icon is hidden and any popup is closed. Otherwise the icon follows
    // the newest remaining entry: for example, [questionnaire, lottery] gives the red envelope and
    // [lottery, questionnaire] gives the questionnaire icon.
    if (messages.isEmpty()) {
      updateQuestionIcon(false, 0);
      if (questionPopup != null) {
        questionPopup.dismiss();
      }
    } else {
      AggregateMessage last = messages.get(messages.size() - 1);
      if (last.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
        updateQuestionIcon(true, R.drawable.ic_questionnaire);
      } else if (last.getType() == AggregateMessage.MessageType.LOTTERY
          || last.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
        updateQuestionIcon(true, R.drawable.ic_float_red_envelope);
      }
    }

    if (commentFragment != null) {
      // The chat fragment receives the same placeholder so it can update its copy of the lottery
      // entry.
      commentFragment.updateMessage(dummy);
    }
  }

  /**
   * Uses the same identity choice as loadInitialLottery. When the controller reports an activity
   * id through its listener, that lottery is removed from the popup and the chat.
   */
  private void showLuckyView(String activityId) {
    String tuserId = MmkvStore.getString("live_tmp_user_id_" + confId, "");
    String accountId = MmkvStore.getString("sp_userid", "");
    String terminalName = MmkvStore.getString("sp_ecm_terminal_name", "");
    String userId = tuserId;
    String userType = "1";
    if (!TextUtils.isEmpty(accountId)) {
      userId = accountId;
      userType = "2";
    } else if (TextUtils.isEmpty(userId)) {
      userId = terminalName;
      userType = "3";
    }
    luckyView = new LuckyDrawController(activity, confId, userId,
        userType, "1", liveUser, activityId)
        .setListener(new LuckyDrawController.MessageListener() {
          @Override
          public void onMessage(String activityId) {
            removeLotteryMessage(activityId);
          }
        })

        .loadInitialConfig();
  }

  private void showLotteryWinners(List<LotteryWinner.WinnerSummary> data) {
    // Replaces luckyView with a winner-list controller, so isLuckyViewShowing then reflects that
    // list.
    luckyView = new LuckyDrawController(activity);
    luckyView.showWinnerList(data);
  }

  private void showQuestionnaire(String data) {
    // A new dialog is created on each call, with this fragment as its award callback and the
    // captured root height. It is shown only if a fragment manager is available.
    questionnaireFragment = new QuestionnaireFragment(measuredHeight, this);
    Bundle bundle = new Bundle();
    bundle.putString("satisfaction_id", data);
    bundle.putString("ulink_confid", confId);
    questionnaireFragment.setArguments(bundle);
    if (getFragmentManager() != null) {
      questionnaireFragment.show(getFragmentManager(), "questionnaire");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEcmStatus(EcmConnectionState state) {
    LogUtils.logDebug(TAG, "onEcmStatus: " + state.getCode());
    if (200 == state.getCode()) {
      if (commentFragment != null) {
        commentFragment.addSystemMessage(new LiveSystemMessage(
            "warning", getStringSafely(R.string.live_tips_ecm_connected)));
      }
      loadConfInfo(confId);
      // autoOpen is false here, so a reconnect adds entries without popping a draw open.
      loadInitialLottery(null, false);
      loadTodoSatisfaction();
    } else if (401 == state.getCode()) {
      if (commentFragment != null) {
        commentFragment.addSystemMessage(new LiveSystemMessage(
            "warning", getStringSafely(R.string.live_tips_ecm_disconnect)));
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_interactive;
  }

  @Override
  public void initViews() {
    // messages must exist before the loads below, because their callbacks append to it.
    messages = new ArrayList<>();
    if (getArguments() != null) {
      confId = getArguments().getString("ulink_confid");
      liveUser = getArguments().getString("ulink_live_user");
    }
    loadConfInfo(confId);
    // Only the first load opens the first returned lottery automatically.
    loadInitialLottery(null, true);
    loadTodoSatisfaction();
  }
}
