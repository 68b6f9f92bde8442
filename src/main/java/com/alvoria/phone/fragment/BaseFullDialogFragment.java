/*
 * Base for dialog fragments that fill the screen. Subclasses supply the layout id, initViews and
 * initListeners, which run in that order in onCreateView. onStart then stretches the dialog window
 * to full size, clears its background, sets its animation style and blocks dismissal by outside
 * touches.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.mideto.ulink.poc.R;

public abstract class BaseFullDialogFragment extends DialogFragment {

  protected View contentView;

  public abstract int getLayoutId();

  public abstract void initViews();

  public abstract void initListeners();

  @Override
  public View onCreateView(LayoutInflater inflater,
          ViewGroup container, Bundle savedInstanceState) {
    // Assigned before initViews so subclasses can find their views in contentView.
    contentView = inflater.inflate(getLayoutId(), container, false);

    initViews();
    initListeners();

    return contentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // Done in onStart because the dialog's window exists by then; MATCH_PARENT on both axes
        // makes it fill the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(null);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        dialog.setCanceledOnTouchOutside(false);
      }
    }
  }
}
