/*
 * Draws a square circular progress dial: a background ring, a white disc for the circle type, a
 * progress arc from mStartAngle and a small dot at the arc's end. Progress is a 0-100 value turned
 * into degrees by progress*360/100; setProgress sets it directly or animates it linearly with a
 * ValueAnimator, and finish animates it down to 0. The type field chooses between a full ring with
 * a disc and a clipped arc between the start and end angles. onMeasure keeps the view square and
 * stores its side for onDraw to use on both axes.
 */
package com.alvoria.phone.view.checkinview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.poc.R;

/**
 * Description :  自定义圆形进度条
 */
public class CountdownCircleView extends View {

    /**
     * mProgressType starts at 0, so this is the default type.
     */
    public static final int TYPE_CIRCLE = 0;// 圆饼形
    public static final int TYPE_CLIP = 1;// 剪裁圆形


    /**
     * Created again in each onDraw from the measured width.
     */
    private RectF mRectF;// 绘制圆弧的矩形范围
    private Paint mProgressPaint;//进度条圆弧画笔
    private Paint mBackgroundPaint;//背景圆弧画笔
    private Paint mDiscPaint;//圆盘画笔，用来阴影
    private Paint mProgressDotPaint;// 进度圆点画笔

    private int mProgressWidth;// 进度圆弧的宽度,也是背景圆弧的宽度
    private int mProgressColor;//进度圆弧颜色
    private int mStartAngle; //开始角度
    private int mEndAngle; //结束角度
    private int mBackgroundColor; //背景圆环颜色

    /**
     * Percent of a full circle: 100 draws a 360-degree arc.
     */
    private float mProgress; //当前进度
    /**
     * Divisor for listener callbacks, set in setProgress: 100 for the circle type, the arc's share
     * of the circle for the clip type.
     */
    private float mTotalProgress; //总进度

    private int mViewWidth; //控件宽度

    private ValueAnimator mValueAnimator; //动画
    /**
     * Overwritten by each setProgress call.
     */
    private boolean mShowAnimation; //是否展示动画
    private int mDuration; //动画周期
    private int mProgressType;// 进度条类型

    /**
     * Field initializers run after the super constructor, so getContext() is already set; this is
     * the default stroke width, and twice it is the AT_MOST size.
     */
    private final int mDefaultWidth = DensityUtils.dp2px(getContext(), 10); //默认进度条宽度

    private OnProgressChangedListener mListener;


    public CountdownCircleView(Context context) {
        this(context, null);
    }

    public CountdownCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();

        // XML attributes override the defaults: stroke 10 dp, accent color, angles 0 to 360, gray
        // background, no animation, 1000 ms.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CountdownCircleView, defStyleAttr, 0);

        mProgressWidth = (int) ta.getDimension(R.styleable.CountdownCircleView_ccv_progressWidth, mDefaultWidth);
        mProgressColor = ta.getColor(R.styleable.CountdownCircleView_ccv_progressColor, ContextCompat.getColor(getContext(), R.color.colorAccent));
        mStartAngle = ta.getInt(R.styleable.CountdownCircleView_ccv_startAngle, 0);
        mEndAngle = ta.getInt(R.styleable.CountdownCircleView_ccv_endAngle, 360);
        mBackgroundColor = ta.getColor(R.styleable.CountdownCircleView_ccv_background, ContextCompat.getColor(getContext(), R.color.gray));
        mShowAnimation = ta.getBoolean(R.styleable.CountdownCircleView_ccv_animation, false);
        mDuration = ta.getInt(R.styleable.CountdownCircleView_ccv_duration, 1000);

        ta.recycle();

        mProgressPaint.setStrokeWidth(mProgressWidth);
        mProgressPaint.setColor(mProgressColor);

        mBackgroundPaint.setStrokeWidth(mProgressWidth);
        mBackgroundPaint.setColor(mBackgroundColor);

        // Soft shadow of radius 6 around the disc, which only the circle type draws.
        mDiscPaint.setShadowLayer(6, 0, 0, Color.parseColor("#1A000000"));
        mDiscPaint.setColor(Color.parseColor("#FFFFFF"));

        mProgressDotPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * angle is in radians; e.g. center 100, radius 50 and angle 0 give x 150.
     */
    private float getAngleX(float circleX, float angle, float radius) {
        return (float) (circleX + Math.cos(angle) * radius);
    }

    /**
     * With angle pi/2, center 100 and radius 50 give y 150, lower on screen, since y grows
     * downward.
     */
    private float getAngleY(float circleY, float angle, float radius) {
        return (float) (circleY + Math.sin(angle) * radius);
    }

    /**
     * Adds the sweep to the start angle in degrees and wraps once past 360; e.g. start 270 plus
     * 180 gives 450, wrapped to 90, then converted to radians.
     */
    private float getRadiansAngle(float progressPercentage, float startAngle) {
        float angle = startAngle + progressPercentage;
        if (angle > 360) {
            angle = angle - 360;
        }

        return (float) Math.toRadians(angle);
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);

        mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDiscPaint.setStyle(Paint.Style.FILL);

        mProgressDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressDotPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * EXACTLY takes the given size but not less than the stroke width; AT_MOST ignores the limit
     * and takes twice the default stroke width; UNSPECIFIED takes the screen height.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = Math.max(specSize, mProgressWidth);
                break;
            case MeasureSpec.AT_MOST:
                result = mDefaultWidth * 2;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
              result = DensityUtils.getScreenHeight(getContext());
                break;
        }
        return result;
    }

    /**
     * Same rule as measureHeight, using the screen width for UNSPECIFIED.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = Math.max(specSize, mProgressWidth);
                break;
            case MeasureSpec.AT_MOST:
                result = mDefaultWidth * 2;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = DensityUtils.getScreenWidth(getContext());
                break;
        }
        return result;
    }


    /**
     * Replaces any running animation with one from the current progress down to 0 over mDuration,
     * passing each frame to the listener as a percent of mTotalProgress.
     */
    public void finish() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
        mValueAnimator = ValueAnimator.ofFloat(mProgress, 0);
        mValueAnimator.setDuration(mDuration);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mProgress = (float) valueAnimator.getAnimatedValue();
                if (mListener != null) {
                    mListener.onProgressChanged(mProgress * 100 / mTotalProgress);
                }
                invalidate();
            }
        });
        mValueAnimator.start();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroked ring stays inside the square; both corners use
        // mViewWidth because the view is square.
        mRectF = new RectF(mProgressWidth / 2.0f, mProgressWidth / 2.0f, mViewWidth - mProgressWidth / 2.0f, mViewWidth - mProgressWidth / 2.0f);// 左上角坐标，右下角坐标

        if (mProgressType == TYPE_CIRCLE) {// 饼状进度条
            // 绘制背景圆弧
            canvas.drawCircle(mViewWidth / 2.0f, mViewWidth / 2.0f, mViewWidth / 2.0f - mProgressWidth / 2.0f, mBackgroundPaint);
            // The disc fills the inside of the ring; its radius is one full stroke width less than
            // half the view.
            canvas.drawCircle(mViewWidth / 2.0f, mViewWidth / 2.0f, mViewWidth / 2.0f - mProgressWidth, mDiscPaint);

            // 绘制进度圆弧，圆弧角度为 mProgress*360/100
            canvas.drawArc(mRectF, mStartAngle, mProgress * 360 / 100, false, mProgressPaint);
        } else if (mProgressType == TYPE_CLIP) {// 裁剪型进度条
            // 绘制背景圆弧
            canvas.drawArc(mRectF, mStartAngle, mEndAngle - mStartAngle, false, mBackgroundPaint);
            // The progress sweep uses the same percent-to-degrees rule as the circle type,
            // starting from the same angle as the background arc.
            canvas.drawArc(mRectF, mStartAngle, mProgress * 360 / 100, false, mProgressPaint);
        }

        // 绘制进度圆点
        if (mProgress != 0) {
            // The dot sits on the ring's center line at the arc end and is skipped at zero
            // progress; e.g. width 200, stroke 20, progress 25 and start 0 give radius 90 and
            // angle 90 degrees, so the dot is at (100, 190) with radius 5.
            float radius = (mViewWidth / 2.0f - mProgressWidth / 2.0f);
            float progressPercentage = mProgress * 360 / 100;
            float angle = getRadiansAngle(progressPercentage, mStartAngle);
            float x = getAngleX(mRectF.centerX(), angle, radius);
            float y = getAngleY(mRectF.centerY(), angle, radius);
            canvas.drawCircle(x, y, (mProgressWidth / 2.0f) * 0.5f, mProgressDotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two sizes is used for both sides, so the view stays square;
        // setMeasuredDimension replaces the size set by super.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        mViewWidth = Math.min(measureWidth, measureHeight);
        setMeasuredDimension(mViewWidth, mViewWidth);
    }


    public void setBackgroundCircleColor(@ColorInt int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        mBackgroundPaint.setColor(mBackgroundColor);
        invalidate();
    }

    /**
     * Does not redraw; the cap shows on the next draw.
     */
    public void setCap(Paint.Cap cap) {
        mProgressPaint.setStrokeCap(cap);//把画笔样式设置为圆形，这样画出来的弧才是圆弧形状
        mBackgroundPaint.setStrokeCap(cap);
    }

    /**
     * 设置动画周期
     */
    public void setDuration(int duration) {
        // Read by the next animation started in setProgress or finish.
        this.mDuration = duration;
    }

    /**
     * 设置结束角度
     */
    public void setEndAngle(int end) {
        // Only the clip type reads the end angle, in setProgress and onDraw; there is no redraw
        // here.
        this.mEndAngle = end;
    }

    /**
     * 设置进度监听
     */
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * For the clip type the given progress is replaced by the arc's share of the circle, e.g.
     * angles 0 to 270 give 75, which is also mTotalProgress; the circle type uses the given value
     * against 100. Any running animation is cancelled first.
     */
    public void setProgress(float progress, boolean showAnimation) {
        mShowAnimation = showAnimation;
        if (mProgressType == TYPE_CLIP) {// 裁剪型进度条
            // 按角度范围换算总进度，并以其作为目标进度
            progress = (int) ((mEndAngle - mStartAngle) * 100 / 360.0F);
            mTotalProgress = progress;
        } else {
            // 饼状进度条
            mTotalProgress = 100;
        }

        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }

        if (mShowAnimation) {
            mValueAnimator = ValueAnimator.ofFloat(progress);
            mValueAnimator.setDuration(mDuration);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each animation frame stores the value, reports it as a percent of
                    // mTotalProgress and redraws.
                    mProgress = (float) valueAnimator.getAnimatedValue();
                    if (mListener != null) {
                        mListener.onProgressChanged(mProgress * 100 / mTotalProgress);
                    }
                    invalidate();
                }
            });
            mValueAnimator.start();
        } else {
            // Without animation the value is set and drawn at once, as on each countdown tick.
            mProgress = progress;
            invalidate();
        }
    }

    public void setProgressColor(@ColorInt int progressColor) {
        // Does not redraw; the new color shows on the next draw.
        this.mProgressColor = progressColor;
        mProgressPaint.setColor(progressColor);
    }

    public void setProgressType(int progressType) {
        // Read by the next setProgress call and by onDraw.
        this.mProgressType = progressType;
    }

    public void setProgressWidth(int progressWidth) {
        // The arc rectangle is rebuilt in onDraw, so the new width shows on the next draw; the
        // measured size changes only when the view is measured again.
        this.mProgressWidth = progressWidth;
        mBackgroundPaint.setStrokeWidth(progressWidth);
        mProgressPaint.setStrokeWidth(progressWidth);
    }

    /**
     * 设置开始角度
     */
    public void setStartAngle(int start) {
        // Read by onDraw, and by setProgress for the clip type.
        this.mStartAngle = start;
    }

    /**
     * Called on each animation frame only, not when setProgress runs without animation.
     */
    public interface OnProgressChangedListener {
        /**
         * 进度改变监听
         *
         * @param percent 0-100
         */
        void onProgressChanged(float percent);
    }
}
