/*
 * Full-screen dialog that previews the camera with a virtual background and lets the user pick a
 * background and toggle mirroring of the preview. It uses a stream and background processor passed
 * to its constructor. When it is given no stream, it builds its own camera source, processor and
 * stream once camera permission is granted. Views are set up only after that grant, and a refusal
 * dismisses the dialog. onDestroyView detaches the preview and disposes only what this fragment
 * created. The current orientation is pushed to the processor at setup, on each background pick
 * and on configuration changes.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.VideoBackground;

import sip.rtc.FastPermissions;

import com.alvoria.phone.adapter.VideoBackgroundAdapter;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import app.conference.SharedEgl;
import app.conference.VirtualBackgroundProcessor;
import app.helper.BackgroundManager;

import java.util.Map;

import video.capture.CameraSource;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import owt.base.LocalStream;
import owt.base.MediaConstraints;

public class VideoBackgroundSelectorFragment extends DialogFragment {

    /**
     * Either the caller's stream or one built in initCapturer; while it is null, initCapturer will
     * build the fragment's own.
     */
    private LocalStream stream;
    /**
     * Released in onDestroyView only when this fragment also created the capturer, so a processor
     * passed in by the caller is left to the caller.
     */
    private VirtualBackgroundProcessor backgroundManager;
    private MRecyclerView backgroundList;
    private SurfaceViewRenderer renderer;
    private View confirmButton;
    /**
     * Non-null only when this fragment built its own stream; onDestroyView uses it to decide what
     * to dispose.
     */
    private CameraSource capturer;
    private SwitchCompat mirrorSwitch;
    /**
     * May be null; mirror changes are then only saved and applied to the preview.
     */
    private MirrorListener mirrorListener;


    public interface MirrorListener {

        void onMirrorChanged(boolean mirror);
    }

    /**
     * The no-argument constructor, which the system uses when it recreates the fragment, passes
     * all nulls. The fragment then builds its own camera stream and has no mirror listener.
     */
    public VideoBackgroundSelectorFragment() {
        this(null, null, null);
    }

    public VideoBackgroundSelectorFragment(LocalStream stream, VirtualBackgroundProcessor backgroundManager, MirrorListener mirrorListener) {
        this.stream = stream;
        this.backgroundManager = backgroundManager;
        this.mirrorListener = mirrorListener;
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_video_background_selector, container, false);

        // Capturer and views are set up in the permission callback, not here, so the returned view
        // has no preview or list until the camera permission is granted. A refusal dismisses the
        // dialog.
        FastPermissions fastPermissions = new FastPermissions(this);
        fastPermissions.permissions(Manifest.permission.CAMERA).
                callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAllAccessPermission, Map<String, Boolean> grantResult) {
                        if (isAllAccessPermission) {
                            // 权限请求成功
                            initCapturer();
                            initViews(view);
                        } else {
                            // 权限请求失败
                            dismiss();
                        }
                    }
                })
                .showRationale(true)
                .request(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both checks cover a view destroyed before permission was granted, when the renderer was
        // never assigned.
        if (stream != null && renderer != null) {
            stream.detach(renderer);
            renderer.release();
        }
        // The processor is released inside this branch, so it is released only when it was created
        // together with the capturer in initCapturer.
        if (capturer != null) {
            capturer.dispose();
            if (backgroundManager != null) {
                backgroundManager.release();
            }
        }
    }

    private void initCapturer() {
        if (stream == null) {
            // Runs only when no stream was supplied: it creates a camera source and a new
            // processor, then a local stream built from both with default audio constraints.
            capturer = CameraSource.create(720, 1280, 15, false, true, null);
            backgroundManager = new VirtualBackgroundProcessor();
            stream = new LocalStream(capturer, new MediaConstraints.AudioTrackConstraints(), backgroundManager);
        }
    }

    private void initViews(View view) {

        renderer = view.findViewById(R.id.renderer);
        backgroundList = view.findViewById(R.id.rv_background);
        confirmButton = view.findViewById(R.id.btn_confirm);
        mirrorSwitch = view.findViewById(R.id.switch_preview_mirror);

        // Raises the confirm button by the navigation bar height so it stays clear of the bar in
        // this full-screen dialog.
        int barHeight = ImmersionBar.getNavigationBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
        layoutParams.bottomMargin += barHeight;
        confirmButton.setLayoutParams(layoutParams);

        // setChecked runs before the listener is attached, so restoring the saved flag (false by
        // default) neither writes it back nor notifies mirrorListener.
        boolean enable = MmkvStore.getBoolean("preview_mirror", false);
        mirrorSwitch.setChecked(enable);
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice, mirrors the preview, and notifies the listener if one was
                // given.
                MmkvStore.putBoolean("preview_mirror", isChecked);
                renderer.setMirror(isChecked);
                if (mirrorListener != null) {
                    mirrorListener.onMirrorChanged(isChecked);
                }
            }
        });

        renderer.setMirror(enable);

        // The renderer gets its EGL context, shared through SharedEgl, before it is passed to
        // stream.attach.
        renderer.init(SharedEgl.getEglBase().getEglBaseContext(), null);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // stream is non-null here: either the caller supplied it or initCapturer has just built
        // it.
        stream.attach(renderer);
        // Sends the current orientation once at setup, so the processor does not have to wait for
        // a configuration change to learn it.
        if (backgroundManager != null) {
            // 初始化时传递一次当前方向
            boolean isLandscape = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            backgroundManager.pushBlankFrameOriented(isLandscape);
        }

        // The adapter lists BackgroundManager's backgrounds. A tap marks the item as selected in
        // the adapter, records the choice by position in BackgroundManager, and sends the
        // orientation to the processor again.
        final VideoBackgroundAdapter adapter = new VideoBackgroundAdapter(BackgroundManager.getBackgrounds());
        backgroundList.setAdapter(adapter);
        backgroundList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        backgroundList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 15 pixels of space to the right of every item in the horizontal list.
                outRect.right = 15;
            }
        });
        adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<VideoBackground>() {
            @Override
            public void onItemClick(View view, VideoBackground data, int position) {
                adapter.setSelectedPosition(position);
                BackgroundManager.selectBackground(position);
                if (backgroundManager != null) {
                    // 设置VirtualBackgroundProcessor的当前方向
                    boolean isLandscape = getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE;
                    backgroundManager.pushBlankFrameOriented(isLandscape);
                }
            }

            @Override
            public boolean onItemLongClick(View view, VideoBackground data, int position) {
                return false;
            }
        });
        backgroundList.setRefresh(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoBackgroundSelectorFragment.this.dismiss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog's window fill the screen each time the fragment starts. The null checks
        // cover a fragment that has no dialog or window yet.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //设置自定义的动画从下往上
                window.setWindowAnimations(R.style.BottomDialogAnimation);
                //点击外部区域时不消失
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new orientation 30 times in a row, with the same flag on every pass; nothing
        // is sent when there is no processor.
        if (backgroundManager != null) {
            // 多次推送当前方向
            for (int i = 0; i < 30; i++) {
                boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
                backgroundManager.pushBlankFrameOriented(isLandscape);
            }
        }
    }

}
