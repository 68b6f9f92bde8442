/*
 * Adds the two booking buttons of TraditionalBookingFragment on top of the base booking bindings.
 * Both are looked up as required views and send debounced clicks to createRoom(v), which tells
 * them apart by view id. unbind detaches both listeners and then lets the base class clear its own
 * bindings.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class TraditionalBookingFragment_ViewBinding extends BaseBookingFragment_ViewBinding {
    private TraditionalBookingFragment fragment;
    private View createRoomButton;
    private View updateRoomButton;

    public TraditionalBookingFragment_ViewBinding(TraditionalBookingFragment target, View source) {
        // The base constructor binds the shared booking views before these buttons are looked up.
        super(target, source);
        fragment = target;
        createRoomButton = Utils.findRequiredView(source, R.id.btn_create_room, "method 'createRoom'");
        createRoomButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createRoom(v);
            }
        });
        // Bound to the same createRoom as the create button, so the label names that method too.
        updateRoomButton = Utils.findRequiredView(source, R.id.btn_update_room, "method 'createRoom'");
        updateRoomButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createRoom(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws here, before the base unbind could run again.
        if (this.fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        createRoomButton.setOnClickListener(null);
        createRoomButton = null;
        updateRoomButton.setOnClickListener(null);
        updateRoomButton = null;
        super.unbind();
    }
}
