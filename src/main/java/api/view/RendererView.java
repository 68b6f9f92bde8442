/*
 * Shows one participant's tile: a WebRTC surface renderer with a name label, a one-character
 * avatar, a microphone indicator and an overlay for when the camera is off. The constructor gives
 * the tile a random UUID, and initView binds the inflated widgets and sets up the renderer for its
 * ViewType. attachStream then feeds video into the renderer. The name and status setters post
 * their work to the widgets' queues, so the fields the getters read change only once that work
 * runs on the UI thread.
 */
package api.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideto.ulink.poc.R;

import com.mideto.base.log.AppLogger;

import java.util.UUID;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import owt.base.Stream;

/**
 * 视频渲染View
 */
public class RendererView extends RelativeLayout {

    private static final String TAG = RendererView.class.getSimpleName();
    private ViewGroup rootView;

    /**
     * 用于渲染视频画面
     */
    private SurfaceViewRenderer renderer;
    private ImageView ivAudioStatus;
    private TextView tvParticipantName;
    private TextView tvParticipantPhoto;
    private FrameLayout flAudioMode;

    private Stream mStream;
    private EglBase mEglBase;
    private String mParticipantName;
    /**
     * true：静音；false：未静音
     */
    private boolean audioMute;
    /**
     * true：关闭摄像头；false：未关闭摄像头
     */
    private boolean videoMute;
    private ViewType mViewType;
    private String uuid;
    /**
     * 双击间隔
     */
    private final long doubleClickDuration = 200;
    /**
     * Time of the previous ACTION_DOWN in milliseconds. It starts at 0, so the first touch can
     * never count as the second half of a double click.
     */
    private long lastClickTime;
    private OnDoubleClickListener onDoubleClickListener;

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    public enum ViewType {
        /**
         * 本地视图
         */
        LOCAL,
        /**
         * 远端视图
         */
        REMOTE,
        /**
         * 屏幕共享
         */
        SCREEN_CAST
    }

    public RendererView(Context context, ViewType viewType, EglBase eglBase) {
        super(context);
        // The UUID is assigned only here, so it stays the same for the whole life of this tile.
        uuid = UUID.randomUUID().toString();
        mViewType = viewType;
        mEglBase = eglBase;
        initView();
    }

    /**
     * 截取用户名第一个字符
     */
    private String getFirstName(String username) {
        // Trims before taking the first character, so "  Alice " gives "A". Null, empty or
        // whitespace-only names give "", so substring(0, 1) never runs on an empty string.
        if (TextUtils.isEmpty(username) || username.trim().isEmpty()) return "";
        return username.trim().substring(0, 1);
    }

    private void initView() {
        // Inflating with this as the root adds the layout's children directly under this view, so
        // rootView refers to this view and the lookups search those children.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_renderer_view, this);
        renderer = rootView.findViewById(R.id.renderer);
        ivAudioStatus = rootView.findViewById(R.id.iv_audio_status);
        tvParticipantName = rootView.findViewById(R.id.tv_participant_name);
        tvParticipantPhoto = rootView.findViewById(R.id.tv_participant_photo);
        flAudioMode = rootView.findViewById(R.id.fl_audio_mode);
        // With a null EglBase the renderer is not initialized here, but the renderer calls below
        // still run.
        if (null != mEglBase) {
            renderer.init(mEglBase.getEglBaseContext(), null);
        }
        renderer.setEnableHardwareScaler(true);

        switch (mViewType) {
            case LOCAL:
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                // Local tiles put their surface above other SurfaceViews in the window, so the
                // local picture is drawn over a remote one where they overlap.
                renderer.setZOrderMediaOverlay(true);
                tvParticipantName.setText("我");
                break;
            case REMOTE:
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                break;
            case SCREEN_CAST:
                // Screen shares use aspect-fit for both matching and mismatched orientations, so
                // the whole shared screen stays visible with bars instead of being cropped.
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                        RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                break;
        }
    }

    /**
     * 绑定视频流
     *
     * @param stream 视频流
     */
    public void attachStream(Stream stream) {
        // stream must not be null. The renderer is passed to attach() only when hasVideo() is true; otherwise
        // the stream is only stored.
        mStream = stream;
        if (mStream.hasVideo())
            mStream.attach(renderer);
    }

    /**
     * 获取参会者名称
     */
    public String getParticipantName() {
        return mParticipantName;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    /**
     * 拿设置的真实高度
     */
    public int getTrueHeight() {
        // Returns the value stored in the layout params, which can be MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) rather than a measured pixel size. The view must already have layout
        // params.
        return getLayoutParams().height;
    }

    /**
     * 拿设置的真实宽度
     */
    public int getTrueWidth() {
        return getLayoutParams().width;
    }

    public String getUuid() {
        return uuid;
    }

    public ViewType getViewType() {
        return mViewType;
    }

    /**
     * 是否静音
     *
     * @return true：静音；false：未静音；
     */
    public boolean isAudioMute() {
        return audioMute;
    }

    /**
     * 是否关闭摄像头
     *
     * @return true：关闭摄像头；false：未关闭摄像头；
     */
    public boolean isVideoMute() {
        return videoMute;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long clickTime = System.currentTimeMillis();
            // Example: downs at 1000 ms and 1150 ms differ by 150, which is below 200, so the
            // listener fires. A third down at 1300 ms fires again, because lastClickTime moves on
            // every down.
            if (clickTime - lastClickTime < doubleClickDuration) {
                if (null != onDoubleClickListener) {
                    AppLogger.debug(TAG, "触发双击事件");
                    onDoubleClickListener.onDoubleClick(RendererView.this);
                }
            }
            lastClickTime = clickTime;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 更改音频状态
     *
     * @param audioMute 是否静音
     */
    public void setAudioStatus(final boolean audioMute) {
        ivAudioStatus.post(new Runnable() {
            @Override
            public void run() {
                // The field and the selected state are set together on the UI thread, so
                // isAudioMute returns the old value until this runnable has run.
                RendererView.this.audioMute = audioMute;
                ivAudioStatus.setSelected(RendererView.this.audioMute);
            }
        });
    }

    /**
     * 设置视频画面是否镜像
     */
    public void setMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /**
     * 设置参会者名称
     */
    public void setParticipantName(final String name) {
        // 在UI线程更改数据
        tvParticipantName.post(new Runnable() {
            @Override
            public void run() {
                mParticipantName = name;
                // The avatar shows the first character of the trimmed name, while the label shows
                // the full name as given.
                tvParticipantPhoto.setText(getFirstName(mParticipantName));
                tvParticipantName.setText(mParticipantName);
            }
        });
    }

    /**
     * 设置真实高度
     */
    public void setTrueHeight(int height) {
        // The params object is changed in place, so requestLayout is needed for the new size to be
        // measured and drawn.
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * 设置真实宽度
     */
    public void setTrueWidth(int width) {
        getLayoutParams().width = width;
        requestLayout();
    }

    /**
     * 更改视频状态
     *
     * @param videoMute 是否关闭摄像头
     */
    public void setVideoStatus(final boolean videoMute) {
        flAudioMode.post(new Runnable() {
            @Override
            public void run() {
                RendererView.this.videoMute = videoMute;
                if (RendererView.this.videoMute) {
                    // Clearing the renderer removes the last frame, so no frozen picture remains
                    // on the surface while the camera is off. Unmuting only hides the overlay, and
                    // the next frame repaints the surface.
                    renderer.clearImage();
                    flAudioMode.setVisibility(VISIBLE);
                } else {
                    flAudioMode.setVisibility(GONE);
                }
            }
        });
    }

}
