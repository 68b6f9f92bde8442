/*
 * Runs the comment panel of a live stream: a message list, a text and emoji input with image
 * picking, a like button that batches taps, and a floating unread-count tip. initViews reads the
 * stream id, live info and chat switch from the arguments and starts an async organizer lookup,
 * then initData wires the emotion keyboard and builds the list and adapter. Incoming and local
 * messages all pass through the adapter's addOrUpdateItem, then either scroll the list to the end
 * or raise the unread tip. Chat sends and recalls go through EcmClient, whose callbacks update the
 * same AggregateMessage objects held by the adapter. Likes update the counter at once and are
 * posted to the server in one request after tapping stops.
 */
package com.alvoria.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.alvoria.phone.adapter.ChatMessageAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.FileMessageSender;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LikeView;
import com.alvoria.phone.view.VerticalCenterImageSpan;
import com.alvoria.phone.view.emoji.EmojiMap;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmotionKeyboard;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import app.ui.popup.ArrowPopupWindow;

import ecm.EcmClient;
import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.ConfInfo;
import ecm.model.LiveInfo;
import ecm.model.LocalChatMessagePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class LivingCommentFragment extends BaseFragment implements EmotionKeyboard.PanelListener {

    private static final String TAG = LivingCommentFragment.class.getSimpleName();

    @BindView(R.id.rv_msg_list)
    MRecyclerView rvMsgList;
    @BindView(R.id.et_message)
    EditText etMessage;
    @BindView(R.id.iv_like)
    LikeView likeView;
    @BindView(R.id.tv_like_count)
    TextView tvLikeCount;
    @BindView(R.id.tv_top_message)
    TextView tvTopMessage;
    @BindView(R.id.tv_system_message)
    TextView tvSystemMessage;
    @BindView(R.id.ll_like)
    View likeViews;

    /**
     * Stream id read from the "ulink_confid" argument; it is used for outgoing messages, recalls,
     * the conference lookup and the like request.
     */
    private String liveId;
    private ChatMessageAdapter messageAdapter;
    /**
     * True between onResume and onPause; it gates the unread tip for local and system messages and
     * the server like-count pushes.
     */
    private boolean resumed;
    private EmotionKeyboard emotionKeyboard;
    private PopupWindow unreadTipPopup;
    /**
     * Count shown in the unread tip; raised once per message that arrives while the list is not at
     * its bottom, and reset to 0 whenever the tip is dismissed.
     */
    private int unreadCount;
    private MessageActionListener actionListener;
    /**
     * False until loadConferenceInfo gets a response with data; only an organizer gets the
     * long-press withdraw menu.
     */
    private boolean isOrganizer;
    private LiveInfo liveInfo;
    /**
     * Starts true, but initViews overwrites it from the arguments, so a bundle without
     * "confTalkEnable" turns chat off because getBoolean defaults to false.
     */
    private boolean chatEnabled = true;
    /**
     * Resolved once in initViews, so a later change to the stored names does not reach messages
     * sent from this fragment.
     */
    private String senderName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_living_comment;
    }

    @Override
    public void initViews() {
        // Name is read before the arguments, and updateLiveState runs before the network lookup,
        // so the input and like state match the passed live info at once.
        senderName = getUserName();
        if (getArguments() != null) {
            liveId = getArguments().getString("ulink_confid", "");
            liveInfo = getArguments().getParcelable("live_info");
            chatEnabled = getArguments().getBoolean("confTalkEnable");
        }
        updateLiveState(liveInfo);
        // Fire-and-forget request; its only effect is setting isOrganizer.
        loadConferenceInfo();
        LogUtils.logDebug(TAG, "liveId=" + liveId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so messages arriving while paused scroll instead of raising the tip.
        resumed = false;
        // Dismissing the tip also resets unreadCount through its dismiss listener.
        dismissUnreadTip();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // keyboardEnable lets the immersion bar adjust the layout for the soft keyboard, which
        // keeps the input above it.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
    }

    private void hideKeyboard() {
        // Uses the input's window token, so this works only while etMessage is attached.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
        }
    }

    private String getUserName() {
        // A bound account uses its stored name; otherwise a stored temporary name wins; failing
        // both, a fixed prefix plus the last four phone digits is used.
        if (UserSession.isEcmBound()) {
            return MmkvStore.getString("ulink_name", "");
        } else if (TextUtils.isEmpty(MmkvStore.getString("live_tmp_user_name", ""))) {
            String number = MmkvStore.getString("phone_number", "");
            // For a stored number "13800001234" the result is the prefix followed by "1234"; a
            // number shorter than four characters leaves the prefix alone.
            return "游客" + (number.length() >= 4 ? number.substring(number.length() - 4) : "");
        } else {
            return MmkvStore.getString("live_tmp_user_name", "");
        }
    }

    private List<String> parseResultPaths(Intent data) {
        // Paths come from the picker's "result" extra; a missing extra gives an empty list, so the
        // caller sends nothing.
        ArrayList<String> selectPaths = data.getStringArrayListExtra("result");
        if (selectPaths == null) {
            selectPaths = new ArrayList<>();
        }
        return selectPaths;
    }

    @Override
    public void initData() {
        // Posted so the height is read after the first layout pass, when the measured height is
        // set.
        rootView.post(() -> saveRootHeight());

        // The keyboard switches between soft input and the emoji or image panel inside
        // content_view and reports panel changes back through onPanelShown.
        emotionKeyboard = EmotionKeyboard.with((AppCompatActivity) activity)
                .setEmotionLayout(rootView.findViewById(R.id.emotion_layout))
                .setContentView(rootView.findViewById(R.id.content_view))
                .setEditText(etMessage)
                .setEmojiButton(rootView.findViewById(R.id.iv_emoji))
                .setImageButton(rootView.findViewById(R.id.iv_image))
                .setFragment(this)
                .addPanelListener(this)
                .setNeedCamera(true)
                .start();

        // The leading space is a placeholder that the span at index 0 to 1 replaces with the icon.
        SpannableString spannableString = new SpannableString(" " + getStringSafely(R.string.system_tips));
        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_system_tips);
        // Bounds must be set before the drawable is used in an image span or it draws with zero
        // size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        spannableString.setSpan(new VerticalCenterImageSpan(icon), 0, 1, 1);

        tvSystemMessage.setText(spannableString);
        // An absent live info gives an empty string, which setTopMessage treats as hidden.
        setTopMessage(liveInfo != null ? liveInfo.getTopMessage() : "");

        initMessageList();
    }

    /**
     * 添加接收到的消息
     */
    public void addReceivedMessage(AggregateMessage aggregateMessage) {
        // Returns quietly before initData has built the adapter. Unlike addSystemMessage this does
        // not check resumed, so remote messages raise the tip even while paused.
        if (messageAdapter == null) {
            return;
        }
        messageAdapter.addOrUpdateItem(aggregateMessage);
        if (rvMsgList != null) {
            // canScrollVertically(1) is true when content lies below the viewport, i.e. the user
            // has scrolled up; the message is then counted instead of yanking the view down.
            if (rvMsgList.canScrollVertically(1)) {
                showUnreadTip(++unreadCount);
            } else {
                // Scrolling to getItemCount, one past the last index, brings the list to its end.
                rvMsgList.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }
    }

    /**
     * 添加消息
     */
    public AggregateMessage addMessage(AggregateMessage aggregateMessage, boolean waitingInvite) {
        // Returns null when the adapter is not built yet, so callers get no message to track.
        if (messageAdapter == null) {
            return null;
        }
        messageAdapter.addOrUpdateItem(aggregateMessage);
        if (rvMsgList != null) {
            // The tip appears only when all three hold; local sends pass false for waitingInvite
            // and therefore always scroll to the bottom.
            if (resumed && rvMsgList.canScrollVertically(1) && waitingInvite) {
                showUnreadTip(++unreadCount);
            } else {
                rvMsgList.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }
        return aggregateMessage;
    }

    public AggregateMessage addChatMessage(ChatMessage chatMessage) {
        // Received chat is marked success immediately because it needs no send confirmation.
        AggregateMessage aggregateMessage = new AggregateMessage(AggregateMessage.MessageType.CHAT, chatMessage);
        aggregateMessage.setStatus(AggregateMessage.TranslateStatus.success());
        // Passes true so a remote chat message can raise the unread tip.
        return addMessage(aggregateMessage, true);
    }

    public void addSystemMessage(LiveSystemMessage msg) {
        if (messageAdapter == null) {
            return;
        }
        AggregateMessage message = new AggregateMessage(AggregateMessage.MessageType.SYSTEM, msg);
        messageAdapter.addOrUpdateItem(message);
        if (rvMsgList != null) {
            // Same rule as addMessage with waitingInvite true: tip only while resumed and scrolled
            // up.
            if (resumed && rvMsgList.canScrollVertically(1)) {
                showUnreadTip(++unreadCount);
            } else {
                rvMsgList.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }
    }

    public void withdrawMessage(String msgId) {
        messageAdapter.withdrawMessage(msgId);
    }

    @OnClick(R.id.iv_like)
    public void like(LikeView view) {
        // Marks a like session so updateLikeCount ignores server pushes until the batched request
        // finishes.
        isLiking = true;
        // The shown count is raised optimistically; unparsable text counts as 0, so "12" becomes
        // 13 and "" becomes 1.
        int currentValue = NumberUtils.parseIntOrDefault(tvLikeCount.getText().toString(), 0) + 1;
        tvLikeCount.setText(String.valueOf(currentValue));
        view.addLike();

        // Taps accumulate here and the timer sends them as one request.
        pendingLikeCount++;
        lastLikeTime = System.currentTimeMillis();
        scheduleLikeSubmit();
    }

    public void updateMessage(AggregateMessage aggregateMessage) {
        if (messageAdapter != null) {
            messageAdapter.removeItem(aggregateMessage);
        }
    }

    @Override
    public void onPanelShown(int height, boolean fromKeyboard, boolean userAdded) {
        // Keeps the latest messages visible when the keyboard or emoji panel shrinks the list.
        scrollToBottom();
    }

    @Override
    public void onPanelHidden(boolean fromKeyboard, boolean userAdded) {

    }

    /**
     * Builds an outgoing image message pointing at the local file and adds it with progress
     * status, so the list shows it before upload completes.
     */
    private AggregateMessage createImageMessage(String path) {
        LocalChatMessagePayload payload = new LocalChatMessagePayload();
        payload.setLocalUri(path);

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType("live");
        chatMessage.setFrom(senderName);
        chatMessage.setLiveId(liveId);
        chatMessage.setSend(true);
        chatMessage.setMessageType(ChatMessage.MessageType.IMAGE);
        chatMessage.setMsg(payload);
        chatMessage.setTo("");
        AggregateMessage message = new AggregateMessage(AggregateMessage.MessageType.CHAT, chatMessage);
        // Status starts in progress; FileMessageSender is given this same object and the adapter.
        message.setStatus(AggregateMessage.TranslateStatus.progress());
        // addMessage returns null when the adapter is missing, and that null is passed on to the
        // caller.
        return addMessage(message, false);
    }

    /**
     * Builds the message locally, sends it through EcmClient, and adds it to the list; the
     * callbacks later change its status in place.
     */
    private void sendTextMessage(String msg) {
        if (!chatEnabled) {
            // Shows a toast and drops the text when chat is disabled; the caller has already
            // cleared the input.
            ToastUtils.showToast(activity, "主持人已禁用聊天功能");
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType("live");
        chatMessage.setFrom(senderName);
        chatMessage.setLiveId(liveId);
        chatMessage.setMessageType(ChatMessage.MessageType.TEXT);
        chatMessage.setMsg(msg);
        chatMessage.setTo("");
        AggregateMessage aggregateMessage = new AggregateMessage(AggregateMessage.MessageType.CHAT, chatMessage);
        aggregateMessage.setStatus(AggregateMessage.TranslateStatus.progress());
        // The callback closes over aggregateMessage, the object held in the adapter, so a status
        // change redraws just that row through the "status" payload.
        EcmClient.getInstance().sendTextMessage("live", liveId, "", senderName, msg, "", new ActionCallback<AckMessage>() {
            @Override
            public void onFailure(OwtError connectionError) {
                aggregateMessage.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                // The error text is kept on the status so the row can show why the send failed.
                aggregateMessage.getStatus().setDesc(connectionError.errorMessage);
                messageAdapter.updateItemWithPayload(aggregateMessage, "status");
            }

            @Override
            public void onSuccess(AckMessage ackMessage) {
                ChatMessage message = (ChatMessage) aggregateMessage.getData();
                // Server id and send time are stored on the message because recallMessage needs
                // both to withdraw it later.
                message.setServerMsgId(ackMessage.getServerMsgId());
                message.setServerSendTime(ackMessage.getServerSendTime());
                aggregateMessage.setStatus(AggregateMessage.TranslateStatus.success());
                messageAdapter.updateItemWithPayload(aggregateMessage, "status");
            }
        });
        // Added with waitingInvite false, so the list always scrolls to the new outgoing message.
        addMessage(aggregateMessage, false);
    }

    private void showUnreadTip(int count) {
        // The popup is built once and reused; later calls only change its number.
        if (unreadTipPopup == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_unread_tip, null, false);
            // Measured unspecified so getMeasuredHeight gives a real size for the offset before
            // the popup is ever shown.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            LinearLayout llUnread = contentView.findViewById(R.id.ll_unread);
            llUnread.setOnClickListener(v -> onUnreadTipClick(v));

            unreadTipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Every dismissal, from a tap, reaching the bottom or onPause, clears the count, so
            // the next tip starts at 1.
            unreadTipPopup.setOnDismissListener(() -> resetUnreadCount());
            unreadTipPopup.setAnimationStyle(R.anim.anim_pop);
            unreadTipPopup.setOutsideTouchable(false);
            // Not focusable, so the tip does not take focus away from the message input.
            unreadTipPopup.setFocusable(false);
            unreadTipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView tvUnread = unreadTipPopup.getContentView().findViewById(R.id.tv_unread);
        tvUnread.setText(String.valueOf(count));

        // Shown only once; while visible, new messages just update the number.
        if (!unreadTipPopup.isShowing()) {
            // The y offset of minus both heights puts the tip above the input, right-aligned; an
            // input 120 px tall and a tip 60 px tall give -180.
            unreadTipPopup.showAsDropDown(etMessage,
                    0, -etMessage.getMeasuredHeight() - unreadTipPopup.getContentView().getMeasuredHeight(), Gravity.END);
        }
    }

    private void dismissUnreadTip() {
        if (unreadTipPopup != null) {
            unreadTipPopup.dismiss();
        }
    }

    /**
     * Holds -2 until saveRootHeight runs after the first layout.
     */
    private int rootHeight = -2;

    private void scrollToBottom() {
        // Posted so the scroll runs after the pending layout change from the panel.
        rvMsgList.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug(TAG, "滚动到：" + messageAdapter.getItemCount());
                rvMsgList.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        });
    }

    private void initMessageList() {
        // The backing list is wrapped as synchronized because messages are added from callbacks as
        // well as from the UI.
        messageAdapter = new ChatMessageAdapter(Collections.synchronizedList(new ArrayList<>()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rvMsgList.setLayoutManager(linearLayoutManager);
        rvMsgList.setAdapter(messageAdapter);
        rvMsgList.setRefresh(false);
        messageAdapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<AggregateMessage>() {
            @Override
            public void onItemClick(View view, AggregateMessage item, int position) {
                // Taps dispatch by type, casting the item data to what the listener expects; other
                // types only hide the keyboard.
                if (item.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
                    if (actionListener != null) {
                        actionListener.onQuestionnaire((String) item.getData());
                    }
                } else if (item.getType() == AggregateMessage.MessageType.LOTTERY) {
                    if (actionListener != null) {
                        actionListener.onLotterySummary((LotterySummary) item.getData());
                    }
                } else if (item.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
                    if (actionListener != null) {
                        actionListener.onLotteryWinner((LotteryWinner) item.getData());
                    }
                }
                hideKeyboard();
            }

            @Override
            public boolean onItemLongClick(View targetView, AggregateMessage item, int position) {
                // Long-press is only handled for organizers; returning false leaves the event to
                // other handlers.
                if (!isOrganizer) {
                    return false;
                }
                if (item.getType() == AggregateMessage.MessageType.CHAT) {
                    // Only messages the server confirmed and not yet withdrawn can be recalled,
                    // since recall needs the server id and send time.
                    if (item.getStatus().getStatus() != AggregateMessage.TranslateStatus.Status.SUCCESS) return false;

                    if (((ChatMessage) item.getData()).isWithdraw()) return false;

                    // Anchors the menu on the text bubble, falling back to the image; a row with
                    // neither gets no menu.
                    View target = targetView.findViewById(R.id.tv_message);
                    if (target == null) {
                        target = targetView.findViewById(R.id.iv_image);
                    }
                    if (target == null) return false;
                    new ArrowPopupWindow(target, R.layout.layout_msg_item_options) {
                        private void onWithdrawClick(AggregateMessage item, View v) {
                            // The menu closes before the request so the user cannot tap withdraw
                            // twice on the same menu.
                            dismissImmediately();
                            ChatMessage chatMessage = (ChatMessage) item.getData();
                            EcmClient.getInstance().recallMessage(liveId, chatMessage.getServerMsgId(), chatMessage.getServerSendTime(), new ActionCallback<AckMessage>() {
                                @Override
                                public void onFailure(OwtError connectionError) {
                                    // A failed recall is only logged; the message stays as it was.
                                    LogUtils.logError(TAG, "撤回失败：" + connectionError.errorMessage);
                                }

                                @Override
                                public void onSuccess(AckMessage ackMessage) {
                                    // Marks the same message object withdrawn, which also stops it
                                    // from offering the menu again.
                                    chatMessage.setWithdraw(true);
                                    messageAdapter.updateItem(item);
                                }
                            });
                        }

                        @Override
                        protected void onViewCreated(View contentView) {
                            super.onViewCreated(contentView);
                            TextView tvWithdraw = contentView.findViewById(R.id.tv_withdraw);
                            tvWithdraw.setOnClickListener(v -> onWithdrawClick(item, v));
                        }
                    }.setArrowGravity(144)
                            .setArrowBackgroundColor(0xFF353638)
                            .setArrowShadowColor(0x33000000)
                            .setArrowHeight(6)
                            .setArrowRadius(4)
                            .setArrowShadowSize(10)
                            .setPositionFlags(129)
                            .setDimBackground(false)
                            .setDismissible(true)
                            .show();
                    // True consumes the long-press so no click follows.
                    return true;
                } else {
                    return false;
                }
            }
        });
        rvMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom means every unread message is visible, so the tip is
                // dismissed and the count reset.
                if (!rvMsgList.canScrollVertically(1)) {
                    dismissUnreadTip();
                }
            }
        });
    }

    private void saveRootHeight() {
        rootHeight = rootView.getMeasuredHeight();
        LogUtils.logDebug(TAG, "height=" + rootHeight);
    }

    private void onUnreadTipClick(View v) {
        // Jumps to the newest message and clears the tip together.
        rvMsgList.smoothScrollToPosition(messageAdapter.getItemCount());
        dismissUnreadTip();
    }

    private void resetUnreadCount() {
        unreadCount = 0;
    }

    private void loadConferenceInfo() {
        // Asks the conference service for this stream; the result is used only to decide organizer
        // status.
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceInfo/" + liveId)
                .tag("queryAmIOrganizer")
                .responseType(new TypeToken<Result<ConfInfo>>(){}.getType())
                .parser(new TypedJsonParser<>())
                .setSilent(true)
                .build()
                .enqueue(new ResultCallback<Result<ConfInfo>>() {
                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onSuccess(Result<ConfInfo> data) {
                        if (data.getData() != null) {
                            isOrganizer = UserSession.isBookedByMe(data.getData());
                        }
                    }
                });
    }

    @OnEditorAction(R.id.et_message)
    public boolean onMessageEditorAction(EditText v, int actionId, KeyEvent event) {
        // Only the send action is handled, and only for non-empty text.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String message = v.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                // Hex-encoded emoji in the typed text are converted before sending.
                sendTextMessage(EmojiMap.decodeHexEmojis(message));
                v.setText("");
                // Returns false after a send, leaving the default handling of the action to run,
                // and true in every other case, consuming it, including a send with empty text.
                return false;
            }
        }
        return true;
    }

    @OnClick(R.id.content_view)
    public void onContentViewClick() {
        // Tapping the content area closes the emoji or image panel.
        emotionKeyboard.reset();
    }

    @OnTouch(R.id.rv_msg_list)
    public boolean onMessageListTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            emotionKeyboard.reset();
        }
        // Returns false so the list still receives the touch and scrolls normally.
        return false;
    }

    /**
     * Host-side handlers for taps on questionnaire and lottery items; nothing happens if none is
     * set.
     */
    public interface MessageActionListener {
        void onQuestionnaire(String questionString);

        void onLotterySummary(LotterySummary lotterySummary);

        void onLotteryWinner(LotteryWinner lotteryWinnerList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the image picker, is handled; other results pass through untouched.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // The chat switch is checked once before the loop, so it blocks the whole
                    // selection.
                    if (!chatEnabled) {
                        ToastUtils.showToast(activity, "主持人已禁用聊天功能");
                        return;
                    }
                    List<String> paths = parseResultPaths(data);
                    for (String localPath: paths) {
                        // Each path becomes its own list item and its own sender, so one failed
                        // upload leaves the others unaffected.
                        AggregateMessage aggregateMessage = createImageMessage(localPath);
                        FileMessageSender fileMessageSender
                                = new FileMessageSender(aggregateMessage, messageAdapter);
                        fileMessageSender.sendMessage();
                    }
                }
                break;
        }
    }

    public void setChatEnabled(boolean enabled) {
        // Affects only later sends; the input's enabled state is set by updateLiveState instead.
        chatEnabled = enabled;
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Taps not yet sent; it is reset to 0 right after submitLikes is called.
     */
    private int pendingLikeCount;
    /**
     * Time of the newest tap, compared against by the timer.
     */
    private long lastLikeTime;
    private Timer likeTimer;

    // 停止点赞 2 秒后批量提交
    private synchronized void scheduleLikeSubmit() {
        // A single repeating timer checks once per second, starting one second after the first
        // tap, so the request goes out 2 to 3 s after the last tap. Taps at 0 ms and 1500 ms give
        // checks at 1000, 2000 and 3000 that wait, then a send of 2 at 4000.
        if (likeTimer == null) {
            likeTimer = new Timer();
            likeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastLikeTime >= 2000 && pendingLikeCount > 0) {
                        // The timer cancels itself and is cleared, so the next tap starts a fresh
                        // one.
                        likeTimer.cancel();
                        likeTimer = null;
                        LogUtils.logDebug(TAG, "提交点赞：" + pendingLikeCount);
                        submitLikes(pendingLikeCount);
                        pendingLikeCount = 0;
                    }
                }
            }, 1000, 1000);
        }
    }

    private boolean isLiking;

    private void submitLikes(int count) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("fkLive", liveId);
            jo.put("count", count);
            // Missing stored values are passed as null.
            jo.put("userId", MmkvStore.getString("sp_userid", null));
            jo.put("token", MmkvStore.getString("live_token_" + liveId, null));
            jo.put("loginType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/thumbsUp")
                .body(jo.toString())
                .setSilent(true)
                .build().enqueue(new StringListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jo = new JSONObject(data);
                    int code = jo.optInt("code", -1);
                    // Only code 0 counts as success; a response without a code reads as -1 and is
                    // ignored.
                    if (code == 0) {
                        JSONObject rs = jo.optJSONObject("data");
                        String text = tvLikeCount.getText().toString();
                        long currentValue = Long.parseLong(text.isEmpty() ? "0" : text);
                        if (rs != null) {
                            // A missing totalCount reads as -1 and is ignored.
                            long totalCount = rs.optInt("totalCount", -1);
                            // The server total only raises the shown count and never lowers it:
                            // with 15 shown, 14 is ignored and 20 replaces it.
                            if (totalCount >= 0 && totalCount > currentValue) {
                                tvLikeCount.setText(String.valueOf(totalCount));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, ending the like session so server pushes update the
                // count again.
                isLiking = false;
            }
        });
    }

    public void updateLiveState(LiveInfo liveInfo) {
        // Null leaves the views unchanged; initViews relies on this when no live info was passed.
        if (liveInfo == null) {
            return;
        }
        // Status 2 disables the input, removes its key listener and centers a hint in place of
        // text.
        if (liveInfo.getStatus() == 2) {
            etMessage.setEnabled(false);
            etMessage.setKeyListener(null);
            etMessage.setHint(R.string.chat_prohibited);
            etMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            etMessage.setEnabled(true);
        }
        // The like button works for every status except 2 and 10; for those the icon is greyed,
        // clicks are off and the count is hidden.
        if (liveInfo.getStatus() != 2 && liveInfo.getStatus() != 10) {
            likeView.setImageResource(R.drawable.ic_like);
            likeView.setClickable(true);
            tvLikeCount.setVisibility(View.VISIBLE);
        } else {
            likeView.setImageResource(R.drawable.ic_like_disable);
            likeView.setClickable(false);
            tvLikeCount.setVisibility(View.GONE);
        }
        // The whole like group shows only when getIsThumbsUp is 1, whatever the status.
        if (liveInfo.getIsThumbsUp() == 1) {
            likeViews.setVisibility(View.VISIBLE);
        } else {
            likeViews.setVisibility(View.GONE);
        }
    }

    public void setTopMessage(String message) {
        // Null or empty hides the notice row; any other text is shown after a fixed label.
        if (TextUtils.isEmpty(message)) {
            tvTopMessage.setVisibility(View.GONE);
        } else {
            tvTopMessage.setText(String.format("公告: %s", message));
            tvTopMessage.setVisibility(View.VISIBLE);
        }
    }

    public void updateLikeCount(long likeCount) {
        // Server pushes are dropped while paused or while a like session is pending, so they
        // cannot overwrite an optimistic count.
        if (resumed && !isLiking) {
            tvLikeCount.setText(String.valueOf(likeCount));
        }
    }
}
