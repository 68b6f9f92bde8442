/*
 * Wires ParticipantsFragment's views and click handlers from the inflated layout. Four plain
 * fields are bound by id. The add button is bound both as a field and as the trigger for
 * showAddParticipantsFragment, and the back view only as the trigger for back. A missing or
 * wrongly typed view fails through Utils. Clicks go through DebouncingOnClickListener, and unbind
 * nulls the fields, detaches both listeners and throws if called twice.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class ParticipantsFragment_ViewBinding implements Unbinder {
    private ParticipantsFragment target;

    /**
     * Kept only so unbind can remove the click listeners set on them.
     */
    private View addParticipantView;
    private View backView;

    public ParticipantsFragment_ViewBinding(ParticipantsFragment target, View source) {
        this.target = target;

        target.flHeader = Utils.findRequiredViewAsType(source, R.id.fl_participants_fragment_header, "field 'flHeader'", FrameLayout.class);
        target.tlRoom = Utils.findRequiredViewAsType(source, R.id.tl_room, "field 'tlRoom'", TabLayout.class);
        target.vpRoom = Utils.findRequiredViewAsType(source, R.id.vp_room, "field 'vpRoom'", ViewPager2.class);
        target.tvParticipantCount = Utils.findRequiredViewAsType(source, R.id.tv_participant_count, "field 'tvParticipantCount'", TextView.class);

        View view;
        // One lookup serves both the field and the click method, so the description names both for
        // the error message.
        view = Utils.findRequiredView(source, R.id.iv_add_participants, "field 'ivAddParticipant' and method 'showAddParticipantsFragment'");
        target.ivAddParticipant = Utils.castView(view, R.id.iv_add_participants, "field 'ivAddParticipant'", ImageView.class);
        addParticipantView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAddParticipantsFragment();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_participant_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        ParticipantsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind throw before it touches anything.
        this.target = null;

        target.flHeader = null;
        target.tlRoom = null;
        target.vpRoom = null;
        target.tvParticipantCount = null;
        target.ivAddParticipant = null;

        // The listeners are cleared so the views no longer call back into the fragment.
        addParticipantView.setOnClickListener(null);
        addParticipantView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
