/*
 * Connects FeedbackActivity to its layout through ButterKnife: the constructor looks up four views
 * by id in the source view, assigns them to the activity's fields, and attaches debounced click
 * listeners that call submitSatisfactionClick and callConsumerHotline. unbind undoes all of this
 * and may be called only once.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class FeedbackActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  /**
   * Kept until unbind; null afterwards, which marks the bindings as cleared.
   */
  private FeedbackActivity target;

  /**
   * Stored so unbind can detach the submit listener.
   */
  private View submitSatisfactionView;

  /**
   * Stored so unbind can detach the hotline listener.
   */
  private View consumerHotlineView;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    // The parent binding is set up first, before this class's views.
    super(target, source);

    this.target = target;

    View view;
    target.parent = Utils.findRequiredViewAsType(source, R.id.satisfaction, "field 'parent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit_satisfaction, "field 'btnSubmitSatisfaction' and method 'submitSatisfactionClick'");
    target.btnSubmitSatisfaction = Utils.castView(view, R.id.btn_submit_satisfaction, "field 'btnSubmitSatisfaction'", Button.class);
    submitSatisfactionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSatisfactionClick();
      }
    });
    target.groupConsumerHotline = Utils.findRequiredViewAsType(source, R.id.group_consumer_hotline, "field 'groupConsumerHotline'", Group.class);
    view = Utils.findRequiredView(source, R.id.tv_consumer_hotline, "field 'tvHotline' and method 'callConsumerHotline'");
    target.tvHotline = Utils.castView(view, R.id.tv_consumer_hotline, "field 'tvHotline'", TextView.class);
    consumerHotlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to TextView, which callConsumerHotline reads its number from.
        target.callConsumerHotline(Utils.castParam(p0, "doClick", 0, "callConsumerHotline", 0, TextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent = null;
    target.btnSubmitSatisfaction = null;
    target.groupConsumerHotline = null;
    target.tvHotline = null;

    submitSatisfactionView.setOnClickListener(null);
    submitSatisfactionView = null;
    consumerHotlineView.setOnClickListener(null);
    consumerHotlineView = null;

    // The parent bindings are cleared last, after this class's own fields and listeners.
    super.unbind();
  }
}
