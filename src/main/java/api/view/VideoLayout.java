/*
 * Hosts the remote RendererPager as a full-size child and, after addLocalView, a local
 * RendererView stacked above it. The local view is either full-screen or a small draggable window.
 * shrinkLocalView and enlargeLocalView animate between those two states and keep mLocalViewFull in
 * step, and onConfigurationChanged re-runs the shrink so a small window follows orientation
 * changes. Every touch that reaches the layout is first passed to a GestureDetector, which reports
 * single taps to the click listener. Screen size is read once, at construction.
 */
package api.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alvoria.phone.utils.DensityUtils;

import com.mideto.base.log.AppLogger;

public class VideoLayout extends RelativeLayout {

    private static final String TAG = VideoLayout.class.getSimpleName();

    /**
     * 小窗口停靠位置到父布局的距离
     */
    private static final int itemMargin = 16;
    /**
     * 远端渲染控件
     */
    private RendererPager mRemoteView;
    private RendererView mSelfView;
    /**
     * 是否显示本地画面
     */
    private boolean mShowLocalView;
    /**
     * true：本地视频显示为大窗口。false：本地视频显示为小窗口
     */
    private boolean mLocalViewFull = true;
    private int screenWidth;
    private int screenHeight;
    private View.OnTouchListener localTouchListener = new View.OnTouchListener() {
        /**
         * 记录触摸点与视图位置的偏移
         */
        float touchOffsetX = 0;
        float touchOffsetY = 0;
        /**
         * 记录触摸时间
         */
        long touchDownTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    // Stores the offset between the view's position in this layout and the
                    // finger's raw screen position, so while dragging the view keeps its grip
                    // point instead of jumping its corner to the finger.
                    touchOffsetX = v.getX() - event.getRawX();
                    touchOffsetY = v.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() + touchOffsetX;
                    float newY = event.getRawY() + touchOffsetY;
                    // 禁止屏幕溢出
                    if ((newX + v.getWidth()) > getWidth()) {
                        // Example: with a layout width of 1080, a view width of 270 and newX of
                        // 900, 900 + 270 = 1170 is more than 1080, so newX becomes 810. A
                        // zero-duration animation below then moves the view there at once.
                        newX = getWidth() - v.getWidth();
                    } else if (newX < 0) {
                        newX = 0;
                    }
                    if ((newY + v.getHeight()) > getHeight()) {
                        newY = getHeight() - v.getHeight();
                    } else if (newY < 0) {
                        newY = 0;
                    }

                    v.animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(0)
                            .start();
                    break;
            }
            // Returning true consumes every event of the local view, including ACTION_DOWN, so the
            // drag receives the MOVE events that follow. It also means RendererView's own
            // onTouchEvent is not reached for this view.
            return true;
        }
    };
    /**
     * Only onSingleTapUp acts. Returning false from onDown does not stop the detector from
     * tracking the tap, and a movement past the touch slop, such as dragging the local window, is
     * not reported as a tap.
     */
    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != mOnVideoLayoutClickListener) {
                mOnVideoLayoutClickListener.onVideoLayoutClick(VideoLayout.this);
            }
            return true;
        }
    });
    private OnVideoLayoutClickListener mOnVideoLayoutClickListener;

    public interface OnVideoLayoutClickListener {
        void onVideoLayoutClick(View view);
    }

    public VideoLayout(Context context) {
        super(context);
        initView();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 根据设备配置设置宽和高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // These pixel sizes are read once. shrinkLocalView uses only the smaller of the two, which
        // is the short side of the screen in either orientation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mRemoteView = new RendererPager(getContext());
        addView(mRemoteView);
    }

    /**
     * 添加本地视频
     */
    public void addLocalView(RendererView view) {
        mSelfView = view;
        mSelfView.setOnTouchListener(localTouchListener);
        // The local view starts at full size and is added after the pager, so it is drawn above
        // it. If the pager already has children, the local view is shrunk at once; otherwise
        // mLocalViewFull keeps its initial true.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSelfView, params);
        if (mRemoteView.getChildCount() > 0) {
            shrinkLocalView();
        }
    }

    /**
     * Every event goes to the detector before normal dispatch, so taps over the local window are
     * seen even though that window consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 监听点击事件
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 从小窗口布局到大窗口布局
     */
    public void enlargeLocalView() {
        if (null == mSelfView) return;
        mLocalViewFull = true;
        // Posted so it runs on the UI thread after pending work. The size becomes MATCH_PARENT
        // when the 300 ms move to (0, 0) starts, while mLocalViewFull is already true before the
        // runnable runs.
        mSelfView.post(() -> mSelfView.animate()
                .x(0)
                .y(0)
                .setDuration(300)
                .withStartAction(() -> {
                    LayoutParams params = (LayoutParams) mSelfView.getLayoutParams();
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = LayoutParams.MATCH_PARENT;
                    mSelfView.setLayoutParams(params);
                }));
    }

    public RendererPager getRemoteView() {
        return mRemoteView;
    }

    /**
     * 当前是否大窗口在显示本地画面
     */
    public boolean isLocalViewFull() {
        return mLocalViewFull;
    }

    public boolean isLocalViewShow() {
        // Based on the view's visibility, not on the last value passed to showLocalView. It is
        // false before addLocalView.
        return mSelfView != null && mSelfView.getVisibility() == VISIBLE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debug(TAG, "onConfigurationChanged");
        // A small window is laid out again for the new orientation; a full-screen local view
        // already fills the layout.
        if (!isLocalViewFull()) shrinkLocalView();
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event makes this layout the target of a gesture that no child takes, so
        // the events that follow keep passing through dispatchTouchEvent to the detector.
        return true;
    }

    public void setOnVideoLayoutClickListener(OnVideoLayoutClickListener onVideoLayoutClickListener) {
        mOnVideoLayoutClickListener = onVideoLayoutClickListener;
    }

    public void showLocalView(boolean show) {
        mShowLocalView = show;
        if (null == mSelfView) {
            AppLogger.error(TAG, "mSelfView isNULL");
            return;
        }
        if (mShowLocalView) {
            AppLogger.debug(TAG, "显示本地画面");
            // In SurfaceViewRenderer, disableFpsReduction below also lifts the pause set by
            // pauseVideo in the hide branch, so rendering resumes.
            mSelfView.setVisibility(VISIBLE);
            mSelfView.getRenderer().setVisibility(VISIBLE);
            // 设置不丢弃帧
            mSelfView.getRenderer().disableFpsReduction();
        } else {
            AppLogger.debug(TAG, "隐藏本地画面");
            mSelfView.setVisibility(GONE);
            mSelfView.getRenderer().setVisibility(GONE);
            // 继续接收画面，只是不渲染
            mSelfView.getRenderer().pauseVideo();
        }
    }

    /**
     * 从大窗口布局到小窗口布局
     */
    public void shrinkLocalView() {
        if (null == mSelfView) return;

        mLocalViewFull = false;
        int margin = DensityUtils.dpToPx(getContext(), itemMargin);
        ViewGroup.LayoutParams params = mSelfView.getLayoutParams();

        mSelfView.post(() -> {
            ViewPropertyAnimator animator;
            // Portrait puts a 90 x 160 dp window at the top right, and landscape puts a 160 x 90
            // dp window at the bottom left; the flag was already set before this runs. Example: if
            // the short side is 1080 px, the width converts to 270 px and the margin to 48 px,
            // then portrait gives x = 1080 - 270 - 48 = 762 and y = 48.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppLogger.debug(TAG, "移动到右上角");
                params.width = DensityUtils.dpToPx(getContext(), 90);
                params.height = DensityUtils.dpToPx(getContext(), 160);
                mSelfView.setLayoutParams(params);
                animator = mSelfView.animate()
                        .x(Math.min(screenWidth, screenHeight) - params.width - margin)
                        .y(margin);
            } else {
                AppLogger.debug(TAG, "移动到左下角");
                params.width = DensityUtils.dpToPx(getContext(), 160);
                params.height = DensityUtils.dpToPx(getContext(), 90);
                mSelfView.setLayoutParams(params);
                animator = mSelfView.animate()
                        .x(margin)
                        .y(Math.min(screenWidth, screenHeight) - params.height - margin);
            }
            animator.setDuration(300).start();
        });
    }

}
