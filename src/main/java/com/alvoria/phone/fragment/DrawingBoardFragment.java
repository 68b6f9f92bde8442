/*
 * Shows a full-screen dialog that holds a drawing view and lends that view to the shared
 * DrawingBoard singleton while the dialog is open. initListeners sets up the header, keeps the
 * screen on, registers the view and sizes the board frame. onConfigurationChanged sizes the frame
 * again after rotation. onDismiss gives the view back by setting null on the singleton.
 */
package com.alvoria.phone.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoria.phone.view.BaseHeaderView;
import com.alvoria.phone.view.drawingboard.DrawingBoard;
import com.alvoria.phone.view.drawingboard.DrawingView;
import com.mideto.ulink.poc.R;

public class DrawingBoardFragment extends BaseFullDialogFragment {
    private static final String TAG = DrawingBoardFragment.class.getSimpleName();

    /**
     * Container of the board whose percent sizing updateLayoutRatio changes; it stays null until
     * initListeners looks it up.
     */
    private ConstraintLayout frameLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drawing_board;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        // The keep-screen-on flag is added only when both the dialog and its window exist;
        // otherwise this step is skipped silently.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        frameLayout = contentView.findViewById(R.id.drawingboard_frame);
        DrawingView drawingView = contentView.findViewById(R.id.drawingview);
        BaseHeaderView headerView = contentView.findViewById(R.id.header);
        // The back arrow is hidden, so the close icon set as option 1 is the visible way out; both
        // callbacks dismiss in the same way.
        headerView.hideBack();
        headerView.setOption1(R.drawable.ic_close_gray);
        headerView.setTitle("白板");
        // This must stay after frameLayout is assigned above, because updateLayoutRatio reads
        // frameLayout's layout params.
        updateLayoutRatio();
        headerView.setOnHeaderClickListener(new BaseHeaderView.OnHeaderClickListener() {

            @Override
            public void onBackClick(View v) {
                dismiss();
            }

            @Override
            public void onOptionTextClick(View v) {
            }

            @Override
            public void onOption1Click(View v) {
                dismiss();
            }

            @Override
            public void onOption2Click(View v) {

            }
        });
        // Pairs with setView(null) in onDismiss, so the singleton refers to this view only while
        // the dialog is shown.
        DrawingBoard.getInstance().setView(drawingView);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutRatio();
    }

    /**
     * Sets the frame's share of its parent. Landscape gets full height and 70% width; for example,
     * a parent 2000 px wide yields 1400 px. Portrait gets 70% height and 90% width. The values are
     * written into the frame's existing params object.
     */
    private void updateLayoutRatio() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // 增加宽高比例
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.matchConstraintPercentHeight = 1;
            layoutParams.matchConstraintPercentWidth = 0.7f;
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.matchConstraintPercentHeight = 0.7f;
            layoutParams.matchConstraintPercentWidth = 0.9f;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the singleton's view after dismissal stops it from holding this dialog's
        // DrawingView.
        DrawingBoard.getInstance().setView(null);
    }
}
