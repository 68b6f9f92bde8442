/*
 * Binds each AggregateMessage, whose data must be a ChatMessage, to one of two layouts chosen by
 * getItemViewType. The bind step works out whether the message is one's own, composes the sender
 * line, picks the send-status indicator from the translate status, and then fills either the image
 * or the text. addMessage, withdrawMessage and updates from outside change the shared list in
 * place. They report positions shifted by one for the header, and only withdrawMessage marks the
 * message itself.
 */
package com.alvoria.phone.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.view.SendStatusView;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mideto.ulink.poc.R;

import ecm.model.ChatMessage;
import ecm.model.ChatMessagePayload;
import ecm.model.LocalChatMessagePayload;

import java.util.LinkedList;

/**
 * Meeting chat list: text (type 2) and image (type 3) messages. A message names its sender ("我"
 * for one's own) and, when it went to one person, that person. The list header of the hosting
 * {@code MRecyclerView} shifts positions by one. Taps and long taps reach the item listener.
 */
public class MessageAdapter extends BaseRecyclerAdapter<AggregateMessage, BaseViewHolder> {
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_IMAGE = 3;
    /**
     * The participant id compared with a message's fromId to recognise one's own messages.
     */
    private final String selfId;

    public MessageAdapter(LinkedList<AggregateMessage> items, String selfParticipantId) {
        super(items);
        this.selfId = selfParticipantId;
    }

    /** Appends; a full {@link FixSizeLinkedList} drops its oldest message first. */
    public void addMessage(AggregateMessage message) {
        // The list is only trimmed when it is a FixSizeLinkedList reporting full. The oldest entry
        // at index 0 sits at adapter position 1 because of the header.
        if (items instanceof FixSizeLinkedList && ((FixSizeLinkedList<?>) items).isFull() && !items.isEmpty()) {
            items.remove(0);
            notifyItemRemoved(1);
        }
        items.add(message);
        // The new message is at index size-1, which is adapter position size once the header
        // counts.
        notifyItemInserted(items.size());
    }

    public void removeMessage(AggregateMessage message) {
        removeItem(message);
    }

    /** Shows the message with this server id as withdrawn. */
    public void withdrawMessage(String serverMsgId) {
        // An empty id is ignored. Otherwise only the first message with that server id is marked
        // and redrawn.
        if (TextUtils.isEmpty(serverMsgId)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object data = items.get(i).getData();
            if (data instanceof ChatMessage && serverMsgId.equals(((ChatMessage) data).getServerMsgId())) {
                ((ChatMessage) data).setWithdraw(true);
                notifyItemChanged(i + 1);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position).getData();
        // A row is an image only when its data is a ChatMessage of type IMAGE. Everything else
        // gets the text layout.
        return data instanceof ChatMessage && ((ChatMessage) data).getMessageType() == ChatMessage.MessageType.IMAGE ? TYPE_IMAGE : TYPE_TEXT;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_IMAGE) {
            // The two layouts name their status view differently, so the holder is told which id
            // to look up.
            return new MessageHolder(inflater.inflate(R.layout.layout_live_image_chat_item, parent, false), R.id.fl_send_status_mask);
        }
        return new MessageHolder(inflater.inflate(R.layout.layout_live_chat_item, parent, false), R.id.send_status_view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseHolder, int position) {
        super.onBindViewHolder(baseHolder, position);
        MessageHolder holder = (MessageHolder) baseHolder;
        AggregateMessage aggregate = items.get(position);
        ChatMessage message = (ChatMessage) aggregate.getData();
        // A message counts as one's own when it is flagged as sent, or when its sender id equals
        // selfId.
        boolean own = message.isSend() || TextUtils.equals(selfId, message.getFromId());
        String me = holder.itemView.getContext().getString(R.string.me);
        String sender = own ? me : message.getFrom();
        // A private message gets an arrow to the other side. One's own to Bob reads "me → Bob",
        // and one from Alice to you reads "Alice → me", with "me" taken from the string resource.
        if (!TextUtils.isEmpty(message.getTo())) {
            sender += " → " + (own ? message.getToName() : me);
        }
        holder.userName.setText(sender);
        // Others' messages and withdrawn ones always show success. One's own message shows
        // progress while its status, or the inner status, is missing or PROGRESS, failed on
        // FAILED, and success otherwise.
        if (!own || message.isWithdraw()) {
            holder.status.switchSuccess();
        } else if (aggregate.getStatus() == null || aggregate.getStatus().getStatus() == null
                || aggregate.getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.PROGRESS) {
            holder.status.switchProgress();
        } else if (aggregate.getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.FAILED) {
            holder.status.switchFailed();
        } else {
            holder.status.switchSuccess();
        }
        // Only the image layout has iv_image, so a non-null imageView is what marks an image row.
        if (holder.imageView != null) {
            Object payload = message.getMsg();
            // The image source is chosen in order: the cancel picture when withdrawn, then the
            // local uri of a message still being sent, then the server thumbnail. It falls back to
            // null when the payload is neither kind.
            String uri = message.isWithdraw() ? ImageUtil.getResourceUri(R.drawable.cancel_image)
                    : payload instanceof LocalChatMessagePayload ? ((LocalChatMessagePayload) payload).getLocalUri()
                    : payload instanceof ChatMessagePayload ? ((ChatMessagePayload) payload).getThumbnail() : null;
            Glide.with(holder.imageView).load(uri)
                    .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.anim_rotate_progressbar).error(R.mipmap.default_live_video_bg))
                    .into(holder.imageView);
        } else if (message.isWithdraw()) {
            holder.messageText.setText(R.string.message_recalled);
            holder.messageText.setTextColor(Color.parseColor("#CDCDCD"));
        } else {
            // String.valueOf turns a null payload into the text "null" rather than failing.
            holder.messageText.setText(String.valueOf(message.getMsg()));
            holder.messageText.setTextColor(Color.parseColor("#333333"));
        }
    }

    static class MessageHolder extends BaseViewHolder {
        final TextView userName;
        final TextView messageText;
        final ImageView imageView;
        final SendStatusView status;

        MessageHolder(View itemView, int statusId) {
            super(itemView);
            userName = itemView.findViewById(R.id.tv_username);
            messageText = itemView.findViewById(R.id.tv_message);
            imageView = itemView.findViewById(R.id.iv_image);
            status = itemView.findViewById(statusId);
        }
    }
}
