/*
 * Connects a LivingVideoFragment to the player screen's views. The constructor finds each required
 * view by id and stores it, cast to its widget type, in a fragment field: the video surface,
 * playback and live/VOD controls, seek feedback, cover and refresh overlays. Clickable views get
 * debounced listeners that call fragment methods, and they are also kept in this object's fields
 * so unbind can clear those listeners. unbind nulls every fragment field it set and may run only
 * once.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivingVideoFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private LivingVideoFragment target;
  
  /**
   * This and the fields below hold only views that received click listeners. unbind uses them
   * because the fragment's fields are nulled before the listeners are removed.
   */
  private View viewVideo;
  
  private View viewPlay;
  
  private View viewStrategy;
  
  private View viewPlayRate;
  
  private View viewLock;
  
  private View viewRenderMode;
  
  private View viewDeviceOrientation;
  
  private View viewRefresh;
  
  private View viewExitFullScreen;
  
  private View viewFullScreen;
  
  /**
   * A second orientation control, bound only for its click. It calls the same fragment method as
   * iv_device_orientation.
   */
  private View viewDeviceOrientation2;
  
  public LivingVideoFragment_ViewBinding(final LivingVideoFragment target, View source) {
    this.target = target;
    // findRequiredView throws when the id is absent, so this layout must contain every id used
    // below. The string names the field and method for the error message.
    View view = Utils.findRequiredView(source, R.id.video_view, "field 'videoView' and method 'videoViewClick'");
    // castView checks that the found view is a TXCloudVideoView and throws otherwise. The video
    // surface itself is clickable through the listener below.
    target.videoView = Utils.castView(view, R.id.video_view, "field 'videoView'", TXCloudVideoView.class);
    viewVideo = view;
    // Each DebouncingOnClickListener ignores a second click that arrives before the next
    // main-thread frame, so a double tap triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.videoViewClick();
          }
        });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'play'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.play();
          }
        });
    target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tvPlayTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
    // Group is a ConstraintLayout helper. It can show or hide its member views together, so the
    // live and VOD controls are bound as two groups.
    target.liveControlls = Utils.findRequiredViewAsType(source, R.id.group_live_controlls, "field 'liveControlls'", Group.class);
    target.vodControlls = Utils.findRequiredViewAsType(source, R.id.group_vod_controlls, "field 'vodControlls'", Group.class);
    view = Utils.findRequiredView(source, R.id.tv_strategy, "field 'tvStrategy' and method 'strategyClick'");
    target.tvStrategy = Utils.castView(view, R.id.tv_strategy, "field 'tvStrategy'", TextView.class);
    viewStrategy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.strategyClick();
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_play_rate, "field 'tvPlayRate' and method 'switchPlayRate'");
    target.tvPlayRate = Utils.castView(view, R.id.tv_play_rate, "field 'tvPlayRate'", TextView.class);
    viewPlayRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.switchPlayRate();
          }
        });
    // The fragment field is named icLock although the view id is iv_lock. The message strings keep
    // the field name so errors match the fragment.
    view = Utils.findRequiredView(source, R.id.iv_lock, "field 'icLock' and method 'lockScreen'");
    target.icLock = Utils.castView(view, R.id.iv_lock, "field 'icLock'", ImageView.class);
    viewLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.lockScreen();
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_render_mode, "field 'tvRenderMode' and method 'switchRenderMode'");
    target.tvRenderMode = Utils.castView(view, R.id.tv_render_mode, "field 'tvRenderMode'", TextView.class);
    viewRenderMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.switchRenderMode();
          }
        });
    // This orientation button is also stored in a fragment field, unlike iv_device_orientation2
    // further down. Both buttons share the same click target.
    view = Utils.findRequiredView(source, R.id.iv_device_orientation, "field 'ivDeviceOrientation' and method 'changeDeviceOrientation'");
    target.ivDeviceOrientation = Utils.castView(view, R.id.iv_device_orientation, "field 'ivDeviceOrientation'", ImageView.class);
    viewDeviceOrientation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.changeDeviceOrientation();
          }
        });
    // findRequiredViewAsType finds the view and casts it in one step. It is used for views that
    // need a field but no listener.
    target.tvPlayUrl = Utils.findRequiredViewAsType(source, R.id.tv_play_url, "field 'tvPlayUrl'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_living_loading, "field 'pbLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'refresh'");
    target.ivRefresh = Utils.castView(view, R.id.iv_refresh, "field 'ivRefresh'", ImageView.class);
    viewRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.refresh();
          }
        });
    target.flRefresh = Utils.findRequiredViewAsType(source, R.id.fl_refresh, "field 'flRefresh'", FrameLayout.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvLiveStatusDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_status_desc, "field 'tvLiveStatusDesc'", TextView.class);
    // cover_views is another Group, so the cover image and status text can be toggled as one set.
    target.coverViews = Utils.findRequiredViewAsType(source, R.id.cover_views, "field 'coverViews'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_exit_full_screen, "field 'ivExitFullScreen' and method 'exit'");
    target.ivExitFullScreen = Utils.castView(view, R.id.iv_exit_full_screen, "field 'ivExitFullScreen'", ImageView.class);
    viewExitFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.exit();
          }
        });
    target.sbPlay = Utils.findRequiredViewAsType(source, R.id.sb_living_play, "field 'sbPlay'", SeekBar.class);
    // The seek tip widgets are bound as a Group plus separate text and progress views. This lets
    // the fragment hide the whole tip while updating its parts.
    target.seekTips = Utils.findRequiredViewAsType(source, R.id.group_seek_tip, "field 'seekTips'", Group.class);
    target.tvSeekTime = Utils.findRequiredViewAsType(source, R.id.tv_seek_time, "field 'tvSeekTime'", TextView.class);
    target.pbSeekProgress = Utils.findRequiredViewAsType(source, R.id.pb_seek_progress, "field 'pbSeekProgress'", ProgressBar.class);
    // The field is typed LinearLayout, so the sb_parent_layout id must point to a LinearLayout or
    // castView fails at bind time.
    target.llParentLayout = Utils.findRequiredViewAsType(source, R.id.sb_parent_layout, "field 'llParentLayout'", LinearLayout.class);
    // iv_full_screen has a click handler but no fragment field. The view is reachable only through
    // viewFullScreen.
    view = Utils.findRequiredView(source, R.id.iv_full_screen, "method 'fullScreen'");
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.fullScreen();
          }
        });
    // Same handler as iv_device_orientation. The method name in the message is what tells the two
    // bindings apart in an error.
    view = Utils.findRequiredView(source, R.id.iv_device_orientation2, "method 'changeDeviceOrientation'");
    viewDeviceOrientation2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.changeDeviceOrientation();
          }
        });
  }
  
  @Override
  public void unbind() {
    LivingVideoFragment target = this.target;
    // Guards against a double unbind, which would otherwise call setOnClickListener on the
    // already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulls every view field the constructor assigned, so the fragment stops holding views after
    // its layout is torn down.
    target.videoView = null;
    target.ivPlay = null;
    target.tvPlayTime = null;
    target.tvTotalTime = null;
    target.tvResolution = null;
    target.liveControlls = null;
    target.vodControlls = null;
    target.tvStrategy = null;
    target.tvPlayRate = null;
    target.icLock = null;
    target.tvRenderMode = null;
    target.ivDeviceOrientation = null;
    target.tvPlayUrl = null;
    target.pbLoading = null;
    target.ivRefresh = null;
    target.flRefresh = null;
    target.ivCover = null;
    target.tvLiveStatusDesc = null;
    target.coverViews = null;
    target.ivExitFullScreen = null;
    target.sbPlay = null;
    target.seekTips = null;
    target.tvSeekTime = null;
    target.pbSeekProgress = null;
    target.llParentLayout = null;
    // Listener removal uses the stored views. That is why the eleven view fields are kept
    // separately from the fragment's fields.
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewStrategy.setOnClickListener(null);
    viewStrategy = null;
    viewPlayRate.setOnClickListener(null);
    viewPlayRate = null;
    viewLock.setOnClickListener(null);
    viewLock = null;
    viewRenderMode.setOnClickListener(null);
    viewRenderMode = null;
    viewDeviceOrientation.setOnClickListener(null);
    viewDeviceOrientation = null;
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewExitFullScreen.setOnClickListener(null);
    viewExitFullScreen = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
    viewDeviceOrientation2.setOnClickListener(null);
    viewDeviceOrientation2 = null;
  }
}
