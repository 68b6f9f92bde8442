/*
 * Wires MeetingTypeFragment's views. The constructor finds the list, the refresh link and the
 * next-step button in the given root view and stores them in the fragment's fields. Clicks on the
 * refresh link and the button go through debouncing listeners to refreshMeetingType and nextStep.
 * unbind undoes all of this once, clearing the fields and the listeners; a second call throws,
 * because target is already null.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class MeetingTypeFragment_ViewBinding implements Unbinder {
  private MeetingTypeFragment target;

  private View tvRefreshView;

  private View btnNextStepView;

  public MeetingTypeFragment_ViewBinding(final MeetingTypeFragment target, View source) {
    this.target = target;

    target.llMeetingTypeList = Utils.findRequiredViewAsType(source, R.id.ll_meeting_type_list, "field 'llMeetingTypeList'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh' and method 'refreshMeetingType'");
    target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
    // The view is kept here so unbind can still remove its listener after the fragment's field has
    // been cleared.
    tvRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshMeetingType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'nextStep'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    btnNextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextStep();
      }
    });
  }

  @Override
  public void unbind() {
    MeetingTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMeetingTypeList = null;
    target.tvRefresh = null;
    target.btnNextStep = null;

    tvRefreshView.setOnClickListener(null);
    tvRefreshView = null;
    btnNextStepView.setOnClickListener(null);
    btnNextStepView = null;
  }
}
