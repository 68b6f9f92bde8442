/*
 * Connects WaitingRoomActivity's layout to its fields and click handlers. The constructor finds
 * each required view by id, casts it, and assigns it to the activity's package-visible field. The
 * chat, rename and leave views get debouncing click listeners that call openChat, openChangeName
 * and leave. unbind reverses this exactly once.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class WaitingRoomActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private WaitingRoomActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View changeNameView;

  private View chatView;

  private View leaveView;

  public WaitingRoomActivity_ViewBinding(final WaitingRoomActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'openChat'");
    target.llChat = Utils.castView(view, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
    chatView = view;
    // The debouncing listener drops rapid repeat taps before calling the activity's method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_name, "field 'llChangeName' and method 'openChangeName'");
    target.llChangeName = Utils.castView(view, R.id.ll_change_name, "field 'llChangeName'", LinearLayout.class);
    changeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openChangeName();
      }
    });
    target.llStats = Utils.findRequiredViewAsType(source, R.id.ll_stats, "field 'llStats'", LinearLayout.class);
    target.tvConferenceTitle = Utils.findRequiredViewAsType(source, R.id.tv_conference_title, "field 'tvConferenceTitle'", TextView.class);
    target.tvConferenceStartTime = Utils.findRequiredViewAsType(source, R.id.tv_conference_start_time, "field 'tvConferenceStartTime'", TextView.class);
    target.tvConferenceStatus = Utils.findRequiredViewAsType(source, R.id.tv_conference_status, "field 'tvConferenceStatus'", TextView.class);
    target.llConferenceHeader = Utils.findRequiredView(source, R.id.header, "field 'llConferenceHeader'");
    target.llConferenceFooter = Utils.findRequiredView(source, R.id.footer, "field 'llConferenceFooter'");
    // The leave button gets only a click handler and no field on the activity.
    view = Utils.findRequiredView(source, R.id.tv_leave, "method 'leave'");
    leaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.leave();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingRoomActivity target = this.target;
    // A second unbind call throws instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llChat = null;
    target.llChangeName = null;
    target.llStats = null;
    target.tvConferenceTitle = null;
    target.tvConferenceStartTime = null;
    target.tvConferenceStatus = null;
    target.llConferenceHeader = null;
    target.llConferenceFooter = null;

    // Listeners are removed before the references are dropped, so later taps no longer reach the
    // released activity.
    chatView.setOnClickListener(null);
    chatView = null;
    changeNameView.setOnClickListener(null);
    changeNameView = null;
    leaveView.setOnClickListener(null);
    leaveView = null;
  }
}
