/*
 * Binds the message list, recipient spinner and message field from a ChatFragment layout into the
 * fragment's fields. Touches on the message list go to the fragment's onMessageListTouch, and its
 * boolean result decides whether the touch is consumed. unbind reverses the binding by clearing
 * the fields and the touch listener, and a second call throws because target is already null.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class ChatFragment_ViewBinding implements Unbinder {
    private ChatFragment target;
    /**
     * Kept separately so unbind can still detach the touch listener after the fragment's own field
     * has been cleared.
     */
    private View messageListView;

    @SuppressLint("ClickableViewAccessibility")
    public ChatFragment_ViewBinding(final ChatFragment target, View source) {
        this.target = target;

        // The description names both the field and the method, so the error for a missing view
        // says which bindings depend on it.
        View messageList = Utils.findRequiredView(source, R.id.rv_message_list, "field 'rvMessageList' and method 'onMessageListTouch'");
        target.rvMessageList = Utils.castView(messageList, R.id.rv_message_list, "field 'rvMessageList'", MRecyclerView.class);
        messageListView = messageList;
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onMessageListTouch(v, event);
            }
        });
        target.spToSomeOne = Utils.findRequiredViewAsType(source, R.id.sp_to_someone, "field 'spToSomeOne'", Spinner.class);
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    }

    @Override
    public void unbind() {
        ChatFragment target = this.target;
        // A null target means unbind already ran, so a repeated call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvMessageList = null;
        target.spToSomeOne = null;
        target.etMessage = null;

        // Uses the stored reference because target.rvMessageList was nulled just above.
        messageListView.setOnTouchListener(null);
        messageListView = null;
    }
}
