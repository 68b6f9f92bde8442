/*
 * Shows one conference participant as a tile that holds a WebRTC SurfaceViewRenderer for the
 * video, a text view with the participant's initial and an overlay for video-muted mode. After
 * construction, init stores the view type and EGL base and runs initView, which finds the child
 * views and sets the renderer's scaling. attachStream, setMirror, setParticipantName and
 * setVideoStatus use the views that initView finds, so init must run first. Name and video-mute
 * changes are posted to the views' message queues, while the audio-mute flag is only stored.
 * onTouchEvent spots double taps and passes the tile to the registered listener.
 */
package api.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideto.base.log.AppLogger;

import conference.sdk.view.res.R;

import java.util.UUID;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import owt.base.Stream;

/**
 * <p>
 * 摄像头布局特定View
 * </p>
 */
public class HeadRendererView extends RelativeLayout {

    private static final String TAG = HeadRendererView.class.getSimpleName();

    private ViewType mViewType;

    private EglBase mEglBase;

    private SurfaceViewRenderer renderer;

    private Stream mStream;

    private ViewGroup rootView;
    private TextView tvParticipantPhoto;
    private FrameLayout flAudioMode;
    private String mParticipantName;

    private boolean audioMute;

    private boolean videoMute;
    private String uuid;
    /**
     * Longest gap in milliseconds between two ACTION_DOWN events that still counts as a double
     * click.
     */
    private final long doubleClickDuration = 200;
    /**
     * Starts at 0, so the first tap never fires the listener: the current time minus 0 is far
     * above 200.
     */
    private long lastClickTime;

    // 双击事件监听器
    private OnDoubleClickListener onDoubleClickListener;

    public HeadRendererView(Context context) {
        super(context);
        // The two-argument inflate attaches the layout to this view and returns this view, so
        // rootView is the tile itself and lookups search the inflated children.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_head_renderer_view, this);
        // Random identifier made once per tile and returned unchanged by getUuid.
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Returns the first character of the trimmed name, for example "  Alice " gives "A". Null,
     * empty or whitespace-only names give "".
     */
    private String getFirstName(String participantName) {
        if (TextUtils.isEmpty(participantName) || participantName.trim().isEmpty()) {
            return "";
        }
        return participantName.trim().substring(0, 1);
    }

    /**
     * 初始化
     */
    private void initView() {

        renderer = rootView.findViewById(R.id.renderer);
        tvParticipantPhoto = rootView.findViewById(R.id.tv_participant_photo);
        flAudioMode = rootView.findViewById(R.id.fl_audio_mode);
        // The renderer is initialised with the EGL context only when one was passed to init.
        if (mEglBase != null) {
            renderer.init(mEglBase.getEglBaseContext(), null);
        }
        renderer.setEnableHardwareScaler(true);
        // LOCAL fills and crops the tile and puts its surface in the media overlay layer above
        // other SurfaceViews. REMOTE and SCREEN_CAST fit the whole frame, and SCREEN_CAST sets fit
        // for both matching and mismatched orientations. init needs a non-null view type here.
        switch (mViewType) {
            case LOCAL:
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                renderer.setZOrderMediaOverlay(true);
                break;
            case REMOTE:
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                break;
            case SCREEN_CAST:
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                break;
        }
    }

    public void attachStream(Stream stream) {
        mStream = stream;
        // The stream is always stored, but only a stream with video is attached to the renderer,
        // so audio-only streams leave it blank.
        if (mStream.hasVideo()) {
            mStream.attach(renderer);
        }
    }

    public String getParticipantName() {
        return mParticipantName;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    /**
     * Reads the requested layout height, not the measured one, so the view needs layout params,
     * which it gets from its parent.
     */
    public int getTrueHeight() {
        return getLayoutParams().height;
    }

    public int getTrueWidth() {
        return getLayoutParams().width;
    }

    public String getUuid() {
        return uuid;
    }

    public ViewType getViewType() {
        return mViewType;
    }

    public void init(ViewType viewType, EglBase eglBase) {
        mViewType = viewType;
        mEglBase = eglBase;
        initView();
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // Only ACTION_DOWN times are compared. Downs at 1000 and 1150 ms differ by 150, which
            // is under 200, so the listener fires. Three quick taps fire it twice, since every
            // down moves lastClickTime.
            if (currentTimeMillis - lastClickTime < doubleClickDuration) {
                if (onDoubleClickListener != null) {
                    AppLogger.debug(TAG, "触发双击事件");
                    onDoubleClickListener.onDoubleClick(this);
                }
            }
            lastClickTime = currentTimeMillis;
        }
        // Passes the event on to RelativeLayout handling, so whether later events of the gesture
        // arrive depends on the view's clickable state.
        return super.onTouchEvent(event);
    }

    /**
     * Only records the flag; nothing in the tile changes on screen.
     */
    public void setAudioStatus(boolean isMute) {
        this.audioMute = isMute;
    }

    public void setMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    public void setParticipantName(final String name) {
        // Posting lets callers on any thread update the text. mParticipantName changes only when
        // the runnable runs, so getParticipantName right after this call can still return the old
        // name.
        tvParticipantPhoto.post(new Runnable() {
            @Override
            public void run() {
                mParticipantName = name;
                tvParticipantPhoto.setText(getFirstName(mParticipantName));
            }
        });
    }

    public void setTrueHeight(int value) {
        getLayoutParams().height = value;
        requestLayout();
    }

    public void setTrueWidth(int value) {
        getLayoutParams().width = value;
        requestLayout();
    }

    public void setVideoStatus(final boolean isMute) {
        flAudioMode.post(new Runnable() {
            @Override
            public void run() {
                videoMute = isMute;
                // When muted, the last frame is cleared so no frozen image stays under the
                // overlay. When unmuted, GONE hides the overlay and it takes up no layout space.
                if (videoMute) {
                    renderer.clearImage();
                    flAudioMode.setVisibility(View.VISIBLE);
                } else {
                    flAudioMode.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives the tile that was double-tapped.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    public enum ViewType {
        LOCAL, REMOTE, SCREEN_CAST
    }
}
