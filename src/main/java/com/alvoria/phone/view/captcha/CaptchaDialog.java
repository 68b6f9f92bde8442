/*
 * Inflates the captcha layout and wires its slider to the SwipeCaptchaView. Moving the slider sets
 * the piece offset, releasing it runs the match, and the view reports the result to an inner
 * listener. That inner listener dismisses the dialog or resets the slider, then forwards the
 * result to the outer listener, which comes from the constructor or is looked up in onAttach.
 */
package com.alvoria.phone.view.captcha;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mideto.ulink.poc.R;

/**
 * Dialog with a {@link SwipeCaptchaView} and its slider. It closes and reports success once the
 * piece is dropped on the hole; a miss resets the slider and the puzzle.
 */
public class CaptchaDialog extends DialogFragment {
    /**
     * Slider steps; progress is scaled from 0..1000 to 0..getMaxSwipeValue().
     */
    private static final int SLIDER_MAX = 1000;
    private SwipeCaptchaView.CaptchaListener listener;

    /**
     * The framework recreates the dialog through this constructor, which leaves the listener null
     * until onAttach finds one.
     */
    public CaptchaDialog() {
    }

    public CaptchaDialog(SwipeCaptchaView.CaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Lookup order is the parent fragment, then the host context, then the first fragment in
        // the parent manager that implements the interface; a listener given to the constructor is
        // kept.
        if (listener == null) {
            if (getParentFragment() instanceof SwipeCaptchaView.CaptchaListener) {
                listener = (SwipeCaptchaView.CaptchaListener) getParentFragment();
            } else if (context instanceof SwipeCaptchaView.CaptchaListener) {
                listener = (SwipeCaptchaView.CaptchaListener) context;
            } else {
                for (Fragment fragment : getParentFragmentManager().getFragments()) {
                    if (fragment instanceof SwipeCaptchaView.CaptchaListener) {
                        listener = (SwipeCaptchaView.CaptchaListener) fragment;
                        break;
                    }
                }
            }
        }
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_captcha, container, false);
        SwipeCaptchaView captchaView = view.findViewById(R.id.swipe_captcha_view);
        SeekBar slider = view.findViewById(R.id.sb_captcha);
        slider.setMax(SLIDER_MAX);
        captchaView.setCaptchaListener(new SwipeCaptchaView.CaptchaListener() {
            @Override
            public void onVerifySuccess(SwipeCaptchaView v) {
                dismiss();
                if (listener != null) {
                    listener.onVerifySuccess(v);
                }
            }

            @Override
            public void onVerifyFailed(SwipeCaptchaView v) {
                // setProgress(0) also fires onProgressChanged, which sets the offset back to 0 for
                // the new puzzle that matchCaptcha has already made.
                slider.setProgress(0);
                if (listener != null) {
                    listener.onVerifyFailed(v);
                }
            }
        });
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Multiplies before dividing so the integer division loses little: with a maximum
                // of 600, progress 500 gives 300.
                captchaView.setCurrentSwipeValue(progress * captchaView.getMaxSwipeValue() / SLIDER_MAX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The check runs only when the finger lifts, not while dragging.
                captchaView.matchCaptcha();
            }
        });
        return view;
    }
}
