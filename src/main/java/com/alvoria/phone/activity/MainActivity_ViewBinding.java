/*
 * Binds MainActivity's navigation tabs, page container, status views and toolbar from the layout,
 * and routes taps on the header image and the toolbar options view to the activity. Fields are
 * assigned in the constructor and nulled in unbind, which throws if it is called a second time.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewIvHeader;

  private View viewToolbarOptions;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    target.tlNavigation = Utils.findRequiredViewAsType(source, R.id.tl_navigation, "field 'tlNavigation'", TabLayout.class);
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager2.class);
    target.tvImStatusDesc = Utils.findRequiredViewAsType(source, R.id.tv_im_status_desc, "field 'tvImStatusDesc'", TextView.class);
    // These are plain View lookups with no cast because the fields are typed as View. A missing id
    // still throws.
    target.noNetworkTips = Utils.findRequiredView(source, R.id.layout_no_network_tips, "field 'noNetworkTips'");
    target.toolbar = Utils.findRequiredView(source, R.id.base_tool_bar, "field 'toolbar'");
    // The header image is both stored in a field and clickable, so its view is also kept in
    // viewIvHeader for unbind.
    view = Utils.findRequiredView(source, R.id.iv_header, "field 'ivHeader' and method 'openUserSettings'");
    target.ivHeader = Utils.castView(view, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    viewIvHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openUserSettings();
      }
    });
    target.ivImStatusDot = Utils.findRequiredViewAsType(source, R.id.iv_im_status_dot, "field 'ivImStatusDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.base_toolbar_options, "field 'toolbarOptions' and method 'openOptions'");
    // Assigned without castView because the field is a plain View. The same object is kept in
    // viewToolbarOptions so its listener can be detached later.
    target.toolbarOptions = view;
    viewToolbarOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOptions();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlNavigation = null;
    target.vpContainer = null;
    target.tvImStatusDesc = null;
    target.noNetworkTips = null;
    target.toolbar = null;
    target.ivHeader = null;
    target.ivImStatusDot = null;
    target.toolbarOptions = null;

    // Clearing these listeners releases the activity captured by the anonymous click handlers.
    viewIvHeader.setOnClickListener(null);
    viewIvHeader = null;
    viewToolbarOptions.setOnClickListener(null);
    viewToolbarOptions = null;
  }
}
