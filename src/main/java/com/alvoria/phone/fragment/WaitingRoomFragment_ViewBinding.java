/*
 * Wires WaitingRoomFragment to its layout: the constructor stores the participant list view in the
 * fragment's field and attaches click listeners on the two bulk buttons that call allMoveIn and
 * allMoveOut. The required-view lookups fail if an id is missing from the layout. unbind reverses
 * all of this once.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class WaitingRoomFragment_ViewBinding implements Unbinder {
  private WaitingRoomFragment target;

  /**
   * These views are kept only so that unbind can detach their listeners.
   */
  private View allMoveInView;

  private View allMoveOutView;

  @UiThread
  public WaitingRoomFragment_ViewBinding(final WaitingRoomFragment target, View source) {
    this.target = target;

    View view;
    target.rvParticipantList = Utils.findRequiredViewAsType(source, R.id.rv_participant_list, "field 'rvParticipantList'", MRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_all_move_in, "method 'allMoveIn'");
    allMoveInView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // handled, so a double tap opens only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.allMoveIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all_move_out, "method 'allMoveOut'");
    allMoveOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.allMoveOut();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitingRoomFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvParticipantList = null;

    allMoveInView.setOnClickListener(null);
    allMoveInView = null;
    allMoveOutView.setOnClickListener(null);
    allMoveOutView = null;
  }
}
