/*
 * Shows a mixed live-room message list in a RecyclerView: text chat, image chat, questionnaires,
 * system notices, lottery summaries and lottery winners. getItemViewType turns each
 * AggregateMessage into a numeric type (2 text, 3 image, 4 questionnaire, 5 system, 6 lottery, 7
 * lottery winner), onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it.
 * A payload bind with "status" redraws only the send-status indicator of a chat row.
 * withdrawMessage marks a chat message as withdrawn and refreshes its row. For an image, it also
 * uses the shared viewer field to swap the picture in an open full-screen dialog when that dialog
 * shows the withdrawn message.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.LiveSystemMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.alvoria.phone.utils.FileMessageSender;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.SendStatusView;
import com.alvoria.phone.view.image.GlideImageLoader;
import com.alvoria.phone.view.image.ScaleImageDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.base.AppContextHolder;
import com.mideto.ulink.poc.R;

import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.LocalChatMessagePayload;

import java.util.List;

public class ChatMessageAdapter extends BaseRecyclerAdapter<AggregateMessage, BaseViewHolder> {

    private static final String TAG = "h";

    /**
     * The full-screen image dialog opened by the latest tap on an image row. Each tap replaces it,
     * and revokeImage reads it to learn whether the withdrawn image is the one on screen.
     */
    private ScaleImageDialog viewer;

    public ChatMessageAdapter(List<AggregateMessage> items) {
        super(items);
    }

    /**
     * Acts only when the dialog is showing and the message it was opened for has the given server
     * id, compared ignoring case; otherwise nothing happens. It assumes a non-null id, which
     * withdrawMessage ensures by returning early on an empty one.
     */
    private void revokeImage(String mServerMsgId) {
        if (viewer != null
                && viewer.isShowing()
                && viewer.getMessage() != null
                && mServerMsgId.equalsIgnoreCase(viewer.getMessage().getServerMsgId())) {
            //撤回取消显示图片
            // 更换地址
            String localUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
            // The true flag marks the source as a resource URI, the same flag the received-image
            // branch computes with ImageUtil.isResourceUri.
            viewer.setImageSource(localUri, true);
            //刷新图片
            viewer.refreshImage();
            ToastUtils.show(AppContextHolder.getContext(), "图片已被撤回");
        }
    }

    /**
     * Full bind for one row. Each case casts getData() to the model type that getItemViewType
     * chose this holder for, so the two switches must stay in step.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With an empty list nothing is drawn and the row keeps its inflated state.
        if (items == null || items.size() == 0) {
            return;
        }
        final AggregateMessage aggregateMessage = items.get(position);
        int viewType = holder.getViewType();
        switch (viewType) {
            case 2:
                ChatMessage textMsg = (ChatMessage) aggregateMessage.getData();
                final TextChatHolder textChatHolder = (TextChatHolder) holder;
                textChatHolder.userName.setText(textMsg.getFrom());
                AggregateMessage.TranslateStatus translateStatus = null;
                // A withdrawn text is replaced by the grey notice and forced to SUCCESS, so no
                // progress or failed marker stays on it.
                if (textMsg.isWithdraw()) {
                    textChatHolder.messageText.setText("消息已撤回");
                    textChatHolder.messageText.setTextColor(Color.parseColor("#CDCDCD"));
                    translateStatus = AggregateMessage.TranslateStatus.success();
                } else {
                    textChatHolder.messageText.setText(textMsg.getMsg().toString());
                    textChatHolder.messageText.setTextColor(Color.parseColor("#333333"));
                    // Otherwise the row shows the live send status, which may be null;
                    // updateStatus treats null as still in progress.
                    translateStatus = aggregateMessage.getStatus();
                }

                textChatHolder.updateStatus(translateStatus);
                break;
            case 3:
                final ChatMessage imgMsg = (ChatMessage) aggregateMessage.getData();
                final ImageChatHolder imgChatHolder = (ImageChatHolder) holder;
                imgChatHolder.userName.setText(imgMsg.getFrom());

                // There are three cases: withdrawn, sent from this device, and received. Each case
                // sets or clears both click listeners, because holders are recycled and would
                // otherwise keep the listeners of the row they showed before.
                if (imgMsg.isWithdraw()) {
                    //图片被撤回
                    String localUri = ImageUtil.getResourceUri(R.drawable.cancel_image);
                    imgChatHolder.loadImage(localUri);
                    imgChatHolder.updateStatus(AggregateMessage.TranslateStatus.success());

                    imgChatHolder.imageView.setOnClickListener(null);
                    imgChatHolder.imageView.setOnLongClickListener(null);
                } else if (imgMsg.isSend()) {
                    // Images sent from this device carry a local payload, so the picture comes
                    // from the local URI rather than the server.
                    final LocalChatMessagePayload localChatMsg = (LocalChatMessagePayload) imgMsg.getMsg();
                    imgChatHolder.loadImage(localChatMsg.getLocalUri());
                    imgChatHolder.updateStatus(aggregateMessage.getStatus());
                    imgChatHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The status is read at tap time, not bind time, so a send that fails
                            // after the row was drawn can still be retried by a tap. The retry
                            // hands this adapter to FileMessageSender.
                            if (aggregateMessage.getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.FAILED) {
                                ToastUtils.show(view.getContext(), "重新发送");
                                FileMessageSender fileMessageSender = new FileMessageSender(aggregateMessage, ChatMessageAdapter.this);
                                fileMessageSender.sendMessage();
                            } else {
                                //展示本地的图片
                                String localUri = localChatMsg.getLocalUri();
                                LogUtils.logDebug(TAG, "localUri: " + localUri);
                                // A new dialog is made on every tap and overwrites viewer, so
                                // revokeImage only ever checks the dialog opened last.
                                viewer = new ScaleImageDialog(view.getContext(), new GlideImageLoader());
                                viewer.setImageSource(localUri, true);
                                //点击图片时实现撤回后实时刷新
                                viewer.setMessage(imgMsg);
                                viewer.show();
                            }
                        }
                    });

                    imgChatHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Long presses go to the base adapter's item listener with the
                            // position this row was bound at.
                            return itemListener.onItemLongClick(view, aggregateMessage, position);
                        }
                    });
                } else {
                    // Received images show only the thumbnail in the row. The full URI is loaded
                    // in the dialog, with the resource flag worked out from that URI.
                    ChatMessagePayload msg = (ChatMessagePayload) imgMsg.getMsg();
                    imgChatHolder.loadImage(msg.getThumbnail());
                    imgChatHolder.updateStatus(AggregateMessage.TranslateStatus.success());
                    imgChatHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewer = new ScaleImageDialog(view.getContext(), new GlideImageLoader());
                            viewer.setImageSource(msg.getUri(), ImageUtil.isResourceUri(msg.getUri()));
                            //点击图片时实现撤回后实时刷新
                            viewer.setMessage(imgMsg);
                            viewer.show();
                        }
                    });

                    imgChatHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return itemListener.onItemLongClick(view, aggregateMessage, position);
                        }
                    });
                }

                break;
            case 5: {
                LiveSystemMessage systemMessage = (LiveSystemMessage) aggregateMessage.getData();
                SystemMessageHolder systemMessageHolder = (SystemMessageHolder) holder;
                systemMessageHolder.systemText.setText(systemMessage.getContent());
                break;
            }
            case 6: {
                LotterySummary lotterySummary = (LotterySummary) aggregateMessage.getData();
                LotteryHolder lotteryHolder = (LotteryHolder) holder;
                lotteryHolder.lotteryName.setText(lotterySummary.getName());
                break;
            }
            case 7: {
                LotteryWinner lotteryWinner = (LotteryWinner) aggregateMessage.getData();
                LotteryLogHolder lotteryHolder = (LotteryLogHolder) holder;
                lotteryHolder.lotteryName.setText(lotteryWinner.getName());
                break;
            }
            // Questionnaire rows (type 4) and any other type bind nothing here.
            default:
                break;
        }
    }

    /**
     * 消息被撤回后，刷新对应的消息项。
     *
     * @param serverMsgID 撤回消息的ID
     */
    public void withdrawMessage(String serverMsgID) {
        // A null or empty id returns at once, which also keeps revokeImage from being called
        // without an id.
        if (TextUtils.isEmpty(serverMsgID)) {
            return;
        }
        // Scans in list order and stops at the first chat message whose server id matches exactly,
        // so with duplicate ids only the earliest row changes.
        for (int i = 0; i < items.size(); i++) {
            AggregateMessage aggregateMessage = items.get(i);
            //只处理聊天消息
            if (aggregateMessage.getType() != AggregateMessage.MessageType.CHAT) {
                continue;
            }
            // The cast holds because only CHAT items get this far. setWithdraw changes the very
            // model the row is bound from, so the refresh that follows draws the withdrawn state.
            ChatMessage message = (ChatMessage) aggregateMessage.getData();
            // The notified position is the list index plus one: the hosting list's header comes
            // first.
            if (serverMsgID.equals(message.getServerMsgId())) {
                //修改实体类消息的状态为：已撤回
                message.setWithdraw(true);
                //刷新消息色块
                notifyItemChanged(i + 1);
                // 图片撤回通知后，判断图片显示框是否在显示，且当前展示图片的消息ID为撤回消息ID，提示用户消息已被撤回
                if (message.getMessageType() == ChatMessage.MessageType.IMAGE) {
                    // Only image messages can be open in the viewer dialog, so text messages skip
                    // this check.
                    revokeImage(serverMsgID);
                }

                return;
            }
        }
    }

    /**
     * Partial bind. Without payloads it falls back to the full bind. With payloads, only a
     * "status" payload does anything: it redraws the send indicator and leaves the text or image
     * untouched.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        LogUtils.logDebug(TAG, "增量更新: position = " + position + ", payloads = " + payloads);
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        if (items == null || items.size() == 0) {
            return;
        }
        final AggregateMessage aggregateMessage = items.get(position);
        for (Object payload : payloads) {
            if (String.valueOf(payload).equals("status")) {
                // The cast needs status payloads to be sent only for text or image rows, whose
                // holders both extend BaseChatHolder.
                BaseChatHolder chatHolder = (BaseChatHolder) holder;
                chatHolder.updateStatus(aggregateMessage.getStatus());
            }
        }
    }

    /**
     * Inflates the layout for each type from getItemViewType; any other type falls back to the
     * text chat layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new TextChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_chat_item, parent, false));
            case 3:
                return new ImageChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_image_chat_item, parent, false));
            case 4: {
                return new QuestionnaireHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_questionnaire_item, parent, false));
            }
            case 5: {
                return new SystemMessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_system_message_item, parent, false));
            }
            case 6: {
                return new LotteryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_item, parent, false));
            }
            case 7: {
                return new LotteryLogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_lottery_log_item, parent, false));
            }
            default:
                return new TextChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_chat_item, parent, false));

        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Chat messages split on their own message type: IMAGE gives 3 and anything else gives 2. An
     * empty list or an unlisted type falls back to the base adapter's value, which
     * onCreateViewHolder inflates as a text row unless it is 2 to 7.
     */
    @Override
    public int getItemViewType(int position) {
        //第二种为聊天文字
        //第三种为聊天图片
        //第四种为问卷形式
        if (items == null || items.size() <= 0) {
            return super.getItemViewType(position);
        }
        AggregateMessage aggregateMessage = items.get(position);
        if (aggregateMessage.getType() == AggregateMessage.MessageType.CHAT) {
            ChatMessage msg = (ChatMessage) aggregateMessage.getData();
            if (msg.getMessageType() == ChatMessage.MessageType.IMAGE) {
                return 3;
            } else {
                return 2;
            }
        } else if (aggregateMessage.getType() == AggregateMessage.MessageType.QUESTIONNAIRE) {
            return 4;
        } else if (aggregateMessage.getType() == AggregateMessage.MessageType.SYSTEM) {
            return 5;
        } else if (aggregateMessage.getType() == AggregateMessage.MessageType.LOTTERY) {
            return 6;
        } else if (aggregateMessage.getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
            return 7;
        }
        return super.getItemViewType(position);
    }

    /**
     * Common parent of the text and image holders, so the status payload path can update either
     * kind without knowing which one it has.
     */
    static abstract class BaseChatHolder extends BaseViewHolder {
        public BaseChatHolder(View itemView) {
            super(itemView);
        }

        /**
         * 根据发送状态切换状态视图
         *
         * @param status 发送状态
         */
        abstract void updateStatus(final AggregateMessage.TranslateStatus status);
    }

    static class TextChatHolder extends BaseChatHolder {

        TextView userName;
        TextView messageText;
        SendStatusView sendStatus;

        public TextChatHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.tv_username);
            messageText = itemView.findViewById(R.id.tv_message);
            sendStatus = itemView.findViewById(R.id.send_status_view);
        }

        @Override
        void updateStatus(AggregateMessage.TranslateStatus status) {
            // A null status, or one without an inner status, shows progress. SUCCESS and unlisted
            // values return before the visibility line, so only FAILED, PROGRESS and null force
            // the indicator visible; SUCCESS only calls switchSuccess and leaves visibility as it
            // was.
            if (status == null || status.getStatus() == null) {
                sendStatus.switchProgress();
            } else {
                switch (status.getStatus()) {
                    case SUCCESS:
                        sendStatus.switchSuccess();
                        return;
                    case FAILED:
                        sendStatus.switchFailed();
                        break;
                    case PROGRESS:
                        sendStatus.switchProgress();
                        break;
                    default:
                        return;
                }
            }

            sendStatus.setVisibility(View.VISIBLE);
        }
    }

    static class ImageChatHolder extends BaseChatHolder {
        TextView userName;
        ImageView imageView;
        SendStatusView sendStatus;

        public ImageChatHolder(View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.tv_username);
            imageView = itemView.findViewById(R.id.iv_image);
            sendStatus = itemView.findViewById(R.id.fl_send_status_mask);
        }

        @Override
        void updateStatus(AggregateMessage.TranslateStatus status) {
            // Same status rules as the text holder, applied to the mask laid over the image.
            if (status == null || status.getStatus() == null) {
                sendStatus.switchProgress();
            } else {
                switch (status.getStatus()) {
                    case SUCCESS:
                        sendStatus.switchSuccess();
                        return;
                    case FAILED:
                        sendStatus.switchFailed();
                        break;
                    case PROGRESS:
                        sendStatus.switchProgress();
                        break;
                    default:
                        return;
                }
            }

            sendStatus.setVisibility(View.VISIBLE);
        }

        /**
         * Loads any source Glide accepts, centre-cropped into the row's image view. It shows the
         * rotating progress drawable while loading and the default live background on error;
         * dontAnimate drops the transition so recycled rows swap images at once.
         */
        public void loadImage(final String imageUrl) {
            RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop()))
                    .placeholder(R.drawable.anim_rotate_progressbar)
                    .error(R.mipmap.default_live_video_bg);
            Glide.with(getItemView().getContext())
                    .applyDefaultRequestOptions(options)
                    .load(imageUrl)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * Binds no views, so questionnaire rows show their layout exactly as inflated.
     */
    static class QuestionnaireHolder extends BaseViewHolder {

        public QuestionnaireHolder(View itemView) {
            super(itemView);
        }

    }

    static class SystemMessageHolder extends BaseViewHolder {

        TextView systemText;

        public SystemMessageHolder(View itemView) {
            super(itemView);

            systemText = itemView.findViewById(R.id.tv_system_message);
        }
    }

    static class LotteryHolder extends BaseViewHolder {
        TextView lotteryName;

        public LotteryHolder(View itemView) {
            super(itemView);

            lotteryName = itemView.findViewById(R.id.tv_lottery_name);
        }
    }

    /**
     * Both lottery holders look up the same view id, each in its own layout.
     */
    static class LotteryLogHolder extends BaseViewHolder {
        TextView lotteryName;

        public LotteryLogHolder(View itemView) {
            super(itemView);

            lotteryName = itemView.findViewById(R.id.tv_lottery_name);
        }
    }
}
