/*
 * Binds the audio-switch image view of AudioSwitchFragment: the constructor finds the required
 * view, stores it in the target's field and sends debounced clicks to onAudioSwitchClick. unbind
 * reverses this by clearing the field and the click listener.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class AudioSwitchFragment_ViewBinding implements Unbinder {
  private AudioSwitchFragment target;

  private View audioSwitchView;

  public AudioSwitchFragment_ViewBinding(final AudioSwitchFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_audio_switch, "field 'ivAudioSwitch' and method 'onAudioSwitchClick'");
    target.ivAudioSwitch = Utils.castView(view, R.id.iv_audio_switch, "field 'ivAudioSwitch'", ImageView.class);
    audioSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioSwitchClick();
      }
    });
  }

  @Override
  public void unbind() {
    AudioSwitchFragment target = this.target;
    // Nulling target below makes unbind one-shot, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAudioSwitch = null;

    audioSwitchView.setOnClickListener(null);
    audioSwitchView = null;
  }
}
