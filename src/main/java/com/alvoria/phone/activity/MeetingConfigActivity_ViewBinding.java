/*
 * Binds MeetingConfigActivity's tab strip and pager on top of the base header bindings and adds no
 * click handlers. unbind throws on a second call, nulls the two fields, and then lets the parent
 * release its views.
 */
package com.alvoria.phone.activity;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class MeetingConfigActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private MeetingConfigActivity meetingConfigTarget;

  public MeetingConfigActivity_ViewBinding(MeetingConfigActivity target, View source) {
    super(target, source);

    this.meetingConfigTarget = target;

    target.tlMeetingType = Utils.findRequiredViewAsType(source, R.id.tl_meeting_type, "field 'tlMeetingType'", TabLayout.class);
    target.vpMeetingConfig = Utils.findRequiredViewAsType(source, R.id.vp_meeting_config, "field 'vpMeetingConfig'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    MeetingConfigActivity target = this.meetingConfigTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.meetingConfigTarget = null;

    target.tlMeetingType = null;
    target.vpMeetingConfig = null;

    super.unbind();
  }
}
