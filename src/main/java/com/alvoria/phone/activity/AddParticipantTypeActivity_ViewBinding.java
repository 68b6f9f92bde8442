/*
 * Attaches AddParticipantTypeActivity's two choice rows and routes clicks on each to its jump
 * method through a debouncing listener. The row views are kept here so unbind can remove those
 * listeners.
 */
package com.alvoria.phone.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class AddParticipantTypeActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private AddParticipantTypeActivity target;

  /**
   * Kept apart from the target's field because unbind nulls the target fields before it removes
   * the listeners.
   */
  private View innerUserClickView;

  private View phoneClickView;

  public AddParticipantTypeActivity_ViewBinding(final AddParticipantTypeActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_inner_user, "field 'byInnerUserView' and method 'jump2InnerUserAddActivity'");
    target.byInnerUserView = view;
    innerUserClickView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, which limits opening
    // ContainerActivity twice from quick taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jump2InnerUserAddActivity(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_phone, "field 'byPhoneView' and method 'jump2PhoneAddActivity'");
    target.byPhoneView = view;
    phoneClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jump2PhoneAddActivity(v);
      }
    });
  }

  @Override
  public void unbind() {
    AddParticipantTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.byInnerUserView = null;
    target.byPhoneView = null;

    // Removing the listeners drops their references to target, then the stored views are cleared.
    innerUserClickView.setOnClickListener(null);
    innerUserClickView = null;
    phoneClickView.setOnClickListener(null);
    phoneClickView = null;

    super.unbind();
  }
}
