/*
 * Feeds messages into a MessageAdapter backed by a FixSizeLinkedList of capacity 2, withdraws one,
 * then creates and binds rows the way RecyclerView does. The bound rows are checked for the sender
 * → recipient line, the message text and the send-state icon. The adapter is built with "me" as
 * its own id, which decides how each row's names read.
 */
package com.alvoria.phone.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.utils.FixSizeLinkedList;
import com.alvoria.phone.view.recyclerview.BaseViewHolder;

import ecm.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    /**
     * Builds a TEXT ChatMessage wrapped as a CHAT AggregateMessage. The wrapper's id equals the
     * server id, so withdrawMessage("m2") can find it; the text is "hi " plus that id.
     */
    private static AggregateMessage text(String serverId, String fromId, String from, String to, String toName) {
        ChatMessage message = new ChatMessage();
        message.setServerMsgId(serverId);
        message.setFromId(fromId);
        message.setFrom(from);
        message.setTo(to);
        message.setToName(toName);
        message.setMessageType(ChatMessage.MessageType.TEXT);
        message.setMsg("hi " + serverId);
        return new AggregateMessage(serverId, AggregateMessage.MessageType.CHAT, message);
    }

    /**
     * Creates a holder of the view type for the position and binds it, the two calls RecyclerView
     * makes. The cast holds only if text rows produce a MessageHolder.
     */
    private static MessageAdapter.MessageHolder bind(MessageAdapter adapter, FrameLayout parent, int position) {
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return (MessageAdapter.MessageHolder) holder;
    }

    @Test
    public void rowsNameSenderAndRecipientAndShowSendStateAndWithdrawal() {
        FixSizeLinkedList<AggregateMessage> list = new FixSizeLinkedList<>(2);
        MessageAdapter adapter = new MessageAdapter(list, "me");
        AggregateMessage mine = text("m1", "me", "Alice", "p2", "Bob");
        mine.setStatus(AggregateMessage.TranslateStatus.failed());
        // Three adds into a capacity of 2: m0 is dropped, leaving mine at index 0 and m2 at index
        // 1.
        adapter.addMessage(text("m0", "p3", "Carol", null, null));
        adapter.addMessage(mine);
        adapter.addMessage(text("m2", "p2", "Bob", "me", "Alice"));
        assertEquals("the oldest message gives way", 2, list.size());
        assertSame(mine, list.get(0));

        adapter.withdrawMessage("m2");
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        MessageAdapter.MessageHolder own = bind(adapter, parent, 0);
        MessageAdapter.MessageHolder theirs = bind(adapter, parent, 1);
        // The own message (fromId "me") names the recipient by toName. The received one (to "me")
        // names its sender by from, with 我 standing for the local user on either side.
        assertEquals("我 → Bob", own.userName.getText().toString());
        assertEquals("hi m1", own.messageText.getText().toString());
        // A failed status puts an ImageView first in the status container. The received message
        // gets no status child at all.
        assertTrue("failed send shows the warning", own.status.getChildAt(0) instanceof ImageView);
        assertEquals("Bob → 我", theirs.userName.getText().toString());
        // A withdrawn message shows the withdrawal notice in place of its text.
        assertEquals("消息已撤回", theirs.messageText.getText().toString());
        assertEquals(0, theirs.status.getChildCount());
    }
}
