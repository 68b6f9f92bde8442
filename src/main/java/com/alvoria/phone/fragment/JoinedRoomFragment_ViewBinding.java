/*
 * Finds JoinedRoomFragment's participant list and three text buttons in the root view, stores them
 * in the fragment's fields, and routes debounced clicks on all three buttons to the single onClick
 * method. The constructor keeps each button view in its own field so unbind() can later detach the
 * listeners. A second unbind() throws an IllegalStateException; after the first, the fragment's
 * view fields are null and the buttons have no click listeners.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class JoinedRoomFragment_ViewBinding implements Unbinder {
    private JoinedRoomFragment target;

    /**
     * Each button's view is held here, apart from the fragment field, so unbind() can still detach
     * its listener after the field is nulled.
     */
    private View tvInviteView;
    private View tvAllMuteView;
    private View tvAllUnMuteView;

    public JoinedRoomFragment_ViewBinding(final JoinedRoomFragment target, View source) {
        this.target = target;

        View view;
        target.rvParticipantList = Utils.findRequiredViewAsType(source, R.id.rv_participant_list, "field 'rvParticipantList'", RecyclerView.class);
        // If the layout lacks the id, findRequiredView throws; the description string names the
        // field and method for that error.
        view = Utils.findRequiredView(source, R.id.tv_invite, "field 'tvInvite' and method 'onClick'");
        target.tvInvite = Utils.castView(view, R.id.tv_invite, "field 'tvInvite'", TextView.class);
        tvInviteView = view;
        // All three buttons call the same target.onClick, so that method must tell them apart by
        // the view it is passed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_all_mute, "field 'tvAllMute' and method 'onClick'");
        target.tvAllMute = Utils.castView(view, R.id.tv_all_mute, "field 'tvAllMute'", TextView.class);
        tvAllMuteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_all_unmute, "field 'tvAllUnMute' and method 'onClick'");
        target.tvAllUnMute = Utils.castView(view, R.id.tv_all_unmute, "field 'tvAllUnMute'", TextView.class);
        tvAllUnMuteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        JoinedRoomFragment target = this.target;
        // A repeated unbind() throws here, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvParticipantList = null;
        target.tvInvite = null;
        target.tvAllMute = null;
        target.tvAllUnMute = null;

        tvInviteView.setOnClickListener(null);
        tvInviteView = null;
        tvAllMuteView.setOnClickListener(null);
        tvAllMuteView = null;
        tvAllUnMuteView.setOnClickListener(null);
        tvAllUnMuteView = null;
    }
}
