/*
 * Runs the in-meeting chat screen: a message list, a recipient spinner and a text box with an
 * emoji and image panel. initViews reads the fragment arguments into the participant lists, the
 * message history and the adapter, and initData then wires these to the views, so it depends on
 * initViews having run first. Outgoing text and images are appended in a progress state and moved
 * to success or failure by the send callbacks. The hosting code feeds in received messages,
 * participant joins, leaves, waiting-room changes and host-mode switches, and the adapter changes
 * these cause go through postRunnable.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.ParticipantInfo;

import butterknife.BindView;
import butterknife.OnTouch;

import com.alvoria.phone.adapter.MessageAdapter;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.utils.FileMessageSender;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.emoji.EmojiMap;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmotionKeyboard;
import com.alvoria.phone.view.image.GlideImageLoader;
import com.alvoria.phone.view.image.ScaleImageDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.AppContextHolder;
import com.mideto.ulink.poc.R;

import app.ui.popup.ArrowPopupWindow;

import ecm.EcmClient;
import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.LocalChatMessagePayload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * 会议聊天界面。
 */
public class ChatFragment extends BaseFragment implements EmotionKeyboard.PanelListener, BaseRecyclerAdapter.ItemClickListener<AggregateMessage> {
    private static final String TAG = ChatFragment.class.getSimpleName();

    @BindView(R.id.et_message)
    EditText etMessage; //消息内容输入框
    @BindView(R.id.rv_message_list)
    MRecyclerView rvMessageList; //消息列表
    @BindView(R.id.sp_to_someone)
    Spinner spToSomeOne; //私聊下拉列表

    /**
     * Conference id, own display name and own participant id, all read from the arguments;
     * participantId is stamped on outgoing messages and used to skip one's own status changes.
     */
    private String confId;
    private String userName;
    private String participantId;

    private MessageAdapter chatAdapter; //消息列表的数据适配器
    private ArrayAdapter<ParticipantInfo> participantAdapter; //下拉列表参会人的数据适配器
    private int talkLength; //会议讲话长度
    private boolean talkEnabled; //本人是否允许发言。

    /**
     * Time and position of the last ACTION_DOWN on the message list, compared on ACTION_UP to tell
     * a tap from a scroll.
     */
    private long touchDownTime;
    private float touchDownX, touchDownY;
    private boolean touchMoving; //按下后是否尚未移动超过15dp
    /**
     * Optional receiver of taps on the message list; it may stay null.
     */
    private MessageTouchListener touchListener;

    private boolean hostMode; //是否为主持人模式。主持人可以给等候室用户发送消息，而普通用户不可以。
    private boolean organizer;
    private boolean fromWaitingRoom; //是否等候室中过来的，如果是，则无法给所有人发言。

    // 参会人列表
    private final List<ParticipantInfo> onlineParticipants = new CopyOnWriteArrayList<>();
    /**
     * Holds every known participant, waiting or not, with the send-to-all entry first, while
     * onlineParticipants holds only those not waiting. In non-host mode the spinner adapter wraps
     * onlineParticipants itself, so the adapter's add and remove calls change that list too. The
     * copy-on-write lists let loops iterate a snapshot while entries are removed.
     */
    private final List<ParticipantInfo> allParticipants = new CopyOnWriteArrayList<>();


    private EmotionKeyboard emotionKeyboard;

    /**
     * The last opened image preview, checked when a withdrawal arrives so that an open preview of
     * that image can be replaced.
     */
    private ScaleImageDialog imagePreview;

    /**
     * The only request code that onActivityResult acts on for picked images.
     */
    private final static int DEFAULT_SENDER_REQUEST_CODE = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void initViews() {
        // Without arguments nothing is set up and chatAdapter stays null, so appendMessage then
        // adds nothing and returns null.
        Bundle args = getArguments();
        if (null != args) {
            fromWaitingRoom = args.getBoolean("come_from_waiting_room", false);
            // Pseudo-participant for broadcast, with an empty id, the localized to-all name and
            // not waiting; it is inserted first, so wherever it is present it is the spinner's
            // first option.
            ParticipantInfo sendToAll = new ParticipantInfo();
            sendToAll.setId("");
            sendToAll.setUserName(getString(R.string.to_all));
            sendToAll.setWaiting(Boolean.FALSE);
            allParticipants.add(0, sendToAll);
            if (!fromWaitingRoom) {
                onlineParticipants.add(0, sendToAll);
            }
            ArrayList<ParticipantInfo> participants = args.getParcelableArrayList("conference_participants");
            if (null != participants) {
                allParticipants.addAll(participants);
                // Waiting participants are kept only in allParticipants, so they reach the spinner
                // only in host mode.
                for (ParticipantInfo p : participants) {
                    if (p.isWaiting()) {
                        continue;
                    }
                    onlineParticipants.add(p);
                }
            }

            // A talk length of 0 means no input limit (see initData), and talking defaults to
            // enabled when the flag is absent.
            talkLength = args.getInt("conference_talk_length", 0);
            confId = args.getString("ulink_confid", "");
            userName = args.getString("ulink_name", "");
            participantId = args.getString("participant_id", "");
            talkEnabled = args.getBoolean("conference_talk_enable", true);
            hostMode = args.getBoolean("is_host", false);
            organizer = args.getBoolean("is_organizer", false);
            // The stored history is rewrapped as CHAT aggregate messages in a FixSizeLinkedList
            // with the same capacity as the incoming one.
            FixSizeLinkedList<ChatMessage> chatMessages = args.getParcelable("conference_messages");
            LinkedList<AggregateMessage> aggregateMessages = new FixSizeLinkedList<>(chatMessages.capacity);
            for (ChatMessage m : chatMessages) {
                aggregateMessages.add(new AggregateMessage(AggregateMessage.MessageType.CHAT, m));
            }
            chatAdapter = new MessageAdapter(aggregateMessages, participantId);
            chatAdapter.setItemListener(this);
        }
    }

    @Override
    public void initData() {

        // 限制聊天的长度
        if (talkLength > 0) {
            // LengthFilter caps typed and pasted text at talkLength characters; for example, with
            // 200 the box stops accepting input at 200 characters, and 0 or less skips the filter.
            etMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(talkLength)});
        }

        //设置RecyclerView
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessageList.setLayoutManager(lm);
        rvMessageList.setAdapter(chatAdapter);
        rvMessageList.setRefresh(false);

        // 初始化参会人员下拉列表
        participantAdapter = hostMode ? new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, new CopyOnWriteArrayList<>(allParticipants)) :
                new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, onlineParticipants);
        // Host mode wraps a copy of allParticipants, so waiting users can be picked without
        // touching that list; otherwise the adapter wraps onlineParticipants directly. With
        // notify-on-change, every add, remove or clear redraws the spinner.
        participantAdapter.setNotifyOnChange(true);
        spToSomeOne.setAdapter(participantAdapter);
        if (!fromWaitingRoom) {
            spToSomeOne.setPrompt(getString(R.string.to_all));
        }

        // 软键盘发送按钮响应
        etMessage.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));

        //初始化表情面版
        emotionKeyboard = EmotionKeyboard.with((AppCompatActivity) activity)
                .setEmotionLayout(rootView.findViewById(R.id.emotion_layout))
                .setContentView(rootView.findViewById(R.id.content_view))
                .setEditText(etMessage)
                .setEmojiButton(rootView.findViewById(R.id.iv_input_switch))
                .addPanelListener(this)
                .setImageButton(rootView.findViewById(R.id.iv_image))
                .setFragment(this)
                .start();
    }

    /**
     * Handles only the IME send action and returns true for it, even when the text is empty, so
     * the keyboard does not run its default action; other actions pass through. The text goes
     * through EmojiMap.decodeHexEmojis, and if that throws, the raw text is kept.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consume = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // 当软键盘按下发送消息
            String message = v.getText().toString();
            try {
                message = EmojiMap.decodeHexEmojis(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty check runs after decoding, so it applies to the decoded text.
            if (TextUtils.isEmpty(message)) {
                ToastUtils.show(activity, getString(R.string.empty_message));
            } else {
                // 发送普通文字消息
                ParticipantInfo participant = (ParticipantInfo) spToSomeOne.getSelectedItem();
                String termNo;
                // Recipient rule: web-platform entries and entries without a user id are addressed
                // by terminal name, all others by user id. For example, platform "web" with user
                // id "u7" still sends to the terminal name.
                if ("web".equalsIgnoreCase(participant.getPlatform()) || TextUtils.isEmpty(participant.getUserId())) {
                    termNo = participant.getTerminalName();
                } else {
                    termNo = participant.getUserId();
                }
                sendTextMessage(message, termNo, participant.getUserName(), participant.getPlatform());
                // The box is cleared after the call whether or not sendTextMessage accepted the
                // text, including when talk is disabled.
                etMessage.setText("");// 发送之后重置输入框
            }
            consume = true;
        }
        return consume;
    }

    /**
     * 参与者进入会议
     *
     * @param participantInfo 参会者信息
     */
    public void onParticipantJoined(ParticipantInfo participantInfo) {
        LogUtils.logDebug(TAG, "添加participant：" + participantInfo.getUserName());
        // Joiners always enter allParticipants, but they become a spinner option only when they
        // may be messaged: any joiner in host mode, otherwise only joiners who are not waiting.
        allParticipants.add(participantInfo);
        if (hostMode || !participantInfo.isWaiting()) {
            addParticipantOption(participantInfo);
        }
    }


    /**
     * Returns the live list itself rather than a copy, so callers see later joins and leaves, and
     * any change they make affects this fragment.
     */
    public List<ParticipantInfo> getAllParticipants() {
        return allParticipants;
    }

    /**
     * 发送文字消息
     *
     * @param text         消息文字
     * @param to           消息接收者
     * @return 加入列表的消息，聊天被禁用时为 null
     */
    public AggregateMessage sendTextMessage(String text, String to, String toName, String toPlatform) {
        AggregateMessage copy = null;
        if (!talkEnabled) {
            ToastUtils.show(activity, "主持人已禁用聊天功能");
        } else {
            final ChatMessage message = new ChatMessage();
            message.setType("conf");
            message.setFromId(participantId);
            message.setFrom(userName);
            message.setLiveId(confId);
            message.setMsg(text);
            message.setTo(to);
            message.setToName(toName);
            message.setSend(true);
            message.setMessageType(ChatMessage.MessageType.TEXT);
            // The message enters the list in progress state before the server replies; onSuccess
            // and onFailure then update this same object and ask the adapter to redraw only its
            // "status" payload.
            final AggregateMessage chatMessage = new AggregateMessage(AggregateMessage.MessageType.CHAT, message);
            chatMessage.setStatus(AggregateMessage.TranslateStatus.progress());

            EcmClient.getInstance().sendTextMessage("conf", confId, to, userName, text, toPlatform, new ActionCallback<AckMessage>() {
                @Override
                public void onSuccess(AckMessage result) {
                    // The server id and send time are stored on the message because recalling it
                    // from the long-press popup needs both.
                    message.setServerMsgId(result.getServerMsgId());
                    message.setServerSendTime(result.getServerSendTime());
                    chatMessage.setStatus(AggregateMessage.TranslateStatus.success());
                    chatAdapter.updateItemWithPayload(chatMessage, "status");
                }

                @Override
                public void onFailure(OwtError error) {
                    // On failure the existing status object is set to FAILED, with the server's
                    // error text as its description.
                    chatMessage.getStatus().setStatus(AggregateMessage.TranslateStatus.Status.FAILED);
                    chatMessage.getStatus().setDesc(error.errorMessage);
                    chatAdapter.updateItemWithPayload(chatMessage, "status");
                }
            });
            // This can still be null if the adapter was never created.
            copy = appendMessage(chatMessage);
        }
        return copy;
    }


    public AggregateMessage addReceivedMessage(ChatMessage message) {
        // Received messages get success status at once, since no send is pending for them.
        AggregateMessage chatMessage = new AggregateMessage(AggregateMessage.MessageType.CHAT, message);
        chatMessage.setStatus(AggregateMessage.TranslateStatus.success());
        return appendMessage(chatMessage);
    }

    /**
     * Posts the add and a scroll to the end, but returns the same object before the post runs, so
     * callers can keep updating its status. It returns null when no adapter exists because
     * initViews had no arguments.
     */
    private AggregateMessage appendMessage(final AggregateMessage message) {
        if (chatAdapter != null) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(message);
                    rvMessageList.smoothScrollToPosition(chatAdapter.getItemCount());
                }
            });
            return message;
        }
        return null;
    }

    /**
     * Removes the first participant with a matching id from allParticipants. The spinner option is
     * removed separately, whether or not a match was found here.
     */
    public void removeParticipant(String id) {
        for (ParticipantInfo a : allParticipants) {
            if (TextUtils.equals(a.getId(), id)) {
                allParticipants.remove(a);
                break;
            }
        }
        removeParticipantOption(id);
    }

    /**
     * Finds the first option with the id and posts its removal, rechecking the adapter inside the
     * runnable; if nothing matches, nothing is posted.
     */
    private void removeParticipantOption(final String id) {
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            final ParticipantInfo item = participantAdapter.getItem(i);
            if (item != null && TextUtils.equals(item.getId(), id)) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (participantAdapter != null) {
                            participantAdapter.remove(item);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Used for joins and for participants leaving the waiting room; ArrayAdapter.add appends the
     * option at the end of the spinner.
     */
    private void addParticipantOption(final ParticipantInfo participantInfo) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Skipped if the entry is already present, so this check stops a duplicate entry.
                if (participantAdapter != null && participantAdapter.getPosition(participantInfo) == -1) {
                    participantAdapter.add(participantInfo);
                }
            }
        });
    }

    /**
     * One's own status changes are ignored, so the user never becomes their own option. A
     * participant moved to waiting loses the option unless in host mode, where waiting users stay
     * selectable; an admitted one gets an add attempt. allParticipants is not changed here.
     */
    public void onParticipantStatusChanged(ParticipantInfo edit, boolean waiting) {
        if (TextUtils.equals(edit.getId(), participantId)) {
            return;
        }
        if (waiting) {
            if (!hostMode) {
                removeParticipantOption(edit.getId());
            }
        } else {
            addParticipantOption(edit);
        }
    }

    /***********************     添加图片消息     ***********************/

    private List<String> getSelectedPaths(Intent data) {
        // Picked file paths come in the "result" string-list extra; a missing extra gives an empty
        // list, so the caller's loop does nothing.
        List<String> selectedPaths = data.getStringArrayListExtra("result");
        return null == selectedPaths ? new ArrayList<>() : selectedPaths;
    }

    /**
     * Builds a local image message that holds only the picked file path and the recipient details,
     * and appends it in progress state; the upload itself is left to the caller.
     */
    private AggregateMessage sendImageMessage(String filePath, String to, String toName, String toPlatform) {
        LocalChatMessagePayload payload = new LocalChatMessagePayload();
        payload.setLocalUri(filePath);

        final ChatMessage message = new ChatMessage();
        message.setType("conf");
        message.setFromId(participantId);
        message.setFrom(userName);
        message.setLiveId(confId);
        message.setMsg(payload);
        message.setTo(to);
        message.setToName(toName);
        message.setToPlatform(toPlatform);
        message.setSend(true);
        message.setMessageType(ChatMessage.MessageType.IMAGE);

        AggregateMessage chatMessage = new AggregateMessage(AggregateMessage.MessageType.CHAT, message);
        chatMessage.setStatus(AggregateMessage.TranslateStatus.progress());
        return appendMessage(chatMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code with result data, and disabled talk stops every picked
        // image with a toast before anything is added.
        if (DEFAULT_SENDER_REQUEST_CODE == requestCode && null != data) {
            if (!talkEnabled) {
                ToastUtils.show(activity, "主持人已禁用聊天功能");
                return;
            }
            ParticipantInfo participant = (ParticipantInfo) spToSomeOne.getSelectedItem();
            String termNo;
            // Same recipient rule as for text. It is resolved once, so every picked image goes to
            // the same recipient.
            if ("web".equalsIgnoreCase(participant.getPlatform()) || TextUtils.isEmpty(participant.getUserId())) {
                termNo = participant.getTerminalName();
            } else {
                termNo = participant.getUserId();
            }
            String userName = participant.getUserName();
            String platform = participant.getPlatform();

            for (String sourceFile : getSelectedPaths(data)) {
                AggregateMessage message = sendImageMessage(sourceFile, termNo, userName, platform);
                // Each image is shown in the list first, then handed with chatAdapter to
                // FileMessageSender to be sent.
                new FileMessageSender(message, chatAdapter).sendMessage();
            }
        }
    }

    /**
     * 消息列表被点击时的回调。
     */
    public interface MessageTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public void setTouchListener(MessageTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Treats a gesture as a tap when it lasts under 200 ms from down to up and never strays more
     * than 15 dp from the down point. A tap resets the emotion keyboard and notifies
     * touchListener. It always returns false, so the list still scrolls and handles item clicks.
     */
    @OnTouch(R.id.rv_message_list)
    public boolean onMessageListTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchMoving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger strays past 15 dp the flag stays false until the next
                // ACTION_DOWN. For example, at density 2 a 40 px move is 20 dp, so the gesture no
                // longer counts as a tap.
                if (touchMoving && distanceDp(touchDownX, touchDownY, event.getX(), event.getY()) > 15) {
                    touchMoving = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 如果在消息列表的点击时间小于200ms，并且移动轨迹不超过15dp，那么隐藏表情面版
                if (System.currentTimeMillis() - touchDownTime < 200 && touchMoving) {
                    emotionKeyboard.reset();
                    if (null != touchListener) {
                        touchListener.onTouch(v, event);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Straight-line pixel distance converted to dp; for example, dx 30 px and dy 40 px give 50 px,
     * which is 25 dp at density 2.
     */
    private float distanceDp(float x1, float y1, float x2, float y2) {
        float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return pxToDp(distance);
    }

    /**
     * Divides by the display density, so 45 px at density 3 is 15 dp.
     */
    private float pxToDp(float px) {
        float density = getResources().getDisplayMetrics().density;
        return px / density;
    }


    /**
     * Both panel callbacks only log the keyboard and emoji state; they change no views.
     */
    @Override
    public void onPanelHidden(boolean showing, boolean showEmotion) {
        LogUtils.logDebug(TAG, String.format("键盘隐藏，键盘：%b, 表情：%b", showing, showEmotion));
    }

    @Override
    public void onPanelShown(int height, boolean showing, boolean showEmotion) {
        LogUtils.logDebug(TAG, String.format("键盘显示，高度：%d, 键盘：%b, 表情：%b", height, showing, showEmotion));
    }

    /**
     * These two need initData to have run, because emotionKeyboard is created there.
     */
    public void hideEmotionPanel() {
        emotionKeyboard.hideEmotionIfShown();
    }

    public boolean isEmotionPanelShown() {
        return emotionKeyboard.isEmotionShown();
    }

    /**
     * Taps on withdrawn messages do nothing, and only image messages react: a failed one is resent
     * through FileMessageSender, any other opens a full-screen preview.
     */
    @Override
    public void onItemClick(View view, AggregateMessage data, int position) {
        // 如果是图片消息，点击预览
        if (data.getType() == AggregateMessage.MessageType.CHAT) {
            ChatMessage chatMessage = (ChatMessage) data.getData();
            if (chatMessage.isWithdraw()) {
                return;
            }
            if (chatMessage.getMessageType() == ChatMessage.MessageType.IMAGE) {
                if (data.getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.FAILED) {
                    //重新发送
                    ToastUtils.show(activity, "重新发送");
                    new FileMessageSender(data, chatAdapter).sendMessage();
                } else {
                    //全屏预览
                    imagePreview = new ScaleImageDialog(activity, new GlideImageLoader());
                    imagePreview.setConversationId(confId);
                    // Only hosts see the cancel control on the preview.
                    imagePreview.setCancelVisible(hostMode);

                    String url;
                    // Images still held as a local payload are shown from their local path with
                    // the flag set to true; server images use their uri, with the flag telling
                    // whether ImageUtil sees it as a resource uri.
                    if (chatMessage.getMsg() instanceof LocalChatMessagePayload) {
                        url = ((LocalChatMessagePayload) chatMessage.getMsg()).getLocalUri();
                        imagePreview.setImageSource(url, true);
                    } else {
                        url = ((ChatMessagePayload) chatMessage.getMsg()).getUri();
                        LogUtils.logDebug(TAG, "链接：" + url);
                        imagePreview.setImageSource(url, ImageUtil.isResourceUri(url));
                    }
                    imagePreview.setMessage(chatMessage);
                    // Deleting from the preview goes through withdrawMessageById, the same path
                    // that also swaps this preview's image.
                    imagePreview.setDeleteListener(messageId -> withdrawMessageById(messageId));
                    imagePreview.show();
                }
            }
        }
    }

    /**
     * Only hosts and organizers get the withdraw popup. Others get false, which leaves the long
     * press unconsumed; after the popup is shown it returns true.
     */
    @Override
    public boolean onItemLongClick(View view, AggregateMessage data, int position) {
        //如果不是主持人或者组织者，不显示弹出框
        if (!hostMode && !organizer) {
            return false;
        }
        ArrowPopupWindow window = new ArrowPopupWindow(view, R.layout.layout_msg_item_options) {
            @Override
            protected void onViewCreated(View contentView) {
                super.onViewCreated(contentView);
                TextView tvWithdraw = contentView.findViewById(R.id.tv_withdraw);
                tvWithdraw.setOnClickListener(v -> withdraw(data, v));

            }

            // The recall needs the server message id and send time saved on a successful send.
            // Only after the server confirms is the message marked withdrawn and removed from the
            // list; a failure is just logged.
            private void withdraw(final AggregateMessage aggregateMessage, View v) {
                dismissImmediately();
                ChatMessage message = (ChatMessage) aggregateMessage.getData();
                EcmClient.getInstance().recallMessage(confId, message.getServerMsgId(), message.getServerSendTime(), new ActionCallback<AckMessage>() {
                    @Override
                    public void onFailure(OwtError owtError) {
                        LogUtils.logError(TAG, "撤回失败：" + owtError.errorMessage);
                    }

                    @Override
                    public void onSuccess(AckMessage ackMessage) {
                        message.setWithdraw(true);
                        chatAdapter.removeMessage(aggregateMessage);
                    }
                });
            }
        };

        window.setArrowGravity(144).setArrowBackgroundColor(Color.parseColor("#353638"))
                .setArrowShadowColor(Color.parseColor("#33000000"))
                .setArrowHeight(6)
                .setArrowRadius(4)
                .setArrowShadowSize(10)
                .setPositionFlags(129)
                .setDimBackground(false)
                .setDismissible(true)
                .show();

        return true;
    }

    /**
     * Ignores null or empty ids, and does nothing while no adapter exists. Otherwise it posts one
     * runnable that withdraws the message from the adapter and then checks the open preview.
     */
    public void withdrawMessageById(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        if (chatAdapter != null) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.withdrawMessage(messageId);
                    onImageWithdrawn(messageId);
                }
            });
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    //设置主持人模式
    public void setHostMode(boolean setHost) {
        // Acts only when the mode changes. Becoming host replaces every option with
        // allParticipants, which brings back waiting users and the send-to-all entry; losing host
        // removes only the waiting entries. The flag is updated after the options are adjusted.
        if (!hostMode && setHost) {
            participantAdapter.clear();
            participantAdapter.addAll(allParticipants);
        } else if (hostMode && !setHost) {
            // 倒序遍历，删除时不会跳过后面的元素
            for (int i = participantAdapter.getCount() - 1; i >= 0; i--) {
                ParticipantInfo participantInfo = participantAdapter.getItem(i);
                if (participantInfo != null && participantInfo.isWaiting()) {
                    participantAdapter.remove(participantInfo);
                }
            }
        }
        hostMode = setHost;
    }

    /**
     * 更新参会人员名字。
     */
    public void updateParticipantName(String userId, String userName) {
        // Compares the given id with each option's getId, renames the first match in place and
        // posts notifyDataSetChanged so the spinner redraws. If there is no match, or the adapter
        // does not exist yet, nothing happens.
        if (null != participantAdapter) {
            for (int i = 0; i < participantAdapter.getCount(); i++) {
                ParticipantInfo participantInfo = participantAdapter.getItem(i);
                if (null != participantInfo) {
                    if (TextUtils.equals(participantInfo.getId(), userId)) {
                        participantInfo.setUserName(userName);
                        postRunnable(() -> refreshParticipants());
                        break;
                    }
                }
            }
        }
    }

    private void refreshParticipants() {
        participantAdapter.notifyDataSetChanged();
    }

    /**
     * 图片已被撤回。通知预览页面，并替换图片为【图片已删除】显示。
     */
    private void onImageWithdrawn(String messageId) {
        // Nothing happens unless a preview is open on the same message, with the server ids
        // compared ignoring case.
        if (null != imagePreview && imagePreview.isShowing()) {
            if (null != imagePreview.getMessage() && messageId.equalsIgnoreCase(imagePreview.getMessage().getServerMsgId())) {
                //替换图片为删除图片
                String cancelImage = ImageUtil.getResourceUri(R.drawable.cancel_image);
                imagePreview.setImageSource(cancelImage, true);
                imagePreview.refreshImage();
                ToastUtils.showText(AppContextHolder.getContext(), "图片已被撤回");
            }
        }
    }
}
