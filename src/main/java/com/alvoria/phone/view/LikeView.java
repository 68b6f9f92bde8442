/*
 * Floats a like icon up from this view: each addLike call adds a fresh heart image to this view's
 * parent and animates it to remove itself afterwards. getAnimator runs two parts in parallel: a
 * grow-then-shrink scale on the icon and a 2000 ms cubic Bézier path that also fades it out. The
 * path starts at this view's position and ends at x 0, parentHeight pixels up. getTogglePointF
 * picks two random control points, and BezierEvaluator turns them into positions. The random
 * source and the three interpolators are shared by every like, so each icon differs in image,
 * curve and pacing.
 */
package com.alvoria.phone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.poc.R;

import java.util.Random;

public class LikeView extends AppCompatImageView {
    private final Interpolator acc = new AccelerateInterpolator();
    private final Interpolator dec = new DecelerateInterpolator();
    private final Interpolator accdec = new AccelerateDecelerateInterpolator();

    private final Random random = new Random();

    /**
     * Holds the three interpolators; getAnimator picks one per like with random.nextInt(3), so the
     * array must keep exactly three entries.
     */
    private Interpolator[] interpolators;

    /**
     * Bounds in pixels for the random control points: horizontal spread from parentWidth and rise
     * from parentHeight, fixed in init from 50 and 300 dp.
     */
    private int parentWidth;
    private int parentHeight;

    private final int[] images = {
            R.mipmap.ic_heart_01, R.mipmap.ic_heart_02, R.mipmap.ic_heart_03
    };

    public LikeView(Context context) {
        super(context);
        init();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        interpolators = new Interpolator[3];
        interpolators[0] = acc;
        interpolators[1] = dec;
        interpolators[2] = accdec;
        parentWidth = DensityUtils.dpToPx(getContext(), 50);
        parentHeight = DensityUtils.dpToPx(getContext(), 300);
    }

    /**
     * The icon is added to this view's parent, so this view must already be attached to a
     * ViewGroup, and the icon's coordinates are in that parent's space; nextInt(images.length)
     * picks 0 to 2 with equal odds.
     */
    public void addLike() {
        ImageView imageView = new ImageView(getContext());

        int index = random.nextInt(images.length);
        imageView.setImageResource(images[index]);
        ((ViewGroup) getParent()).addView(imageView);

        AnimatorSet animatorSet = getAnimator(imageView);
        animatorSet.start();
    }

    private AnimatorSet getAnimator(ImageView imageView) {
        ObjectAnimator growX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.4f, 1f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.4f, 1f);
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.4f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.4f);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.setDuration(500);
        scaleUp.playTogether(growX, growY);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setDuration(500);
        scaleDown.playTogether(shrinkX, shrinkY);
        // AnimatorSet.setDuration applies to each child, so this 1000 ms replaces the 500 ms on
        // scaleUp and scaleDown, giving about 2000 ms of scaling to match the 2000 ms path.
        AnimatorSet scaleAnim = new AnimatorSet();
        scaleAnim.setDuration(1000);
        scaleAnim.playSequentially(scaleUp, scaleDown);

        ValueAnimator valueAnimator = getBezierAnimator(imageView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnim, valueAnimator);
        // The interpolator set on the outer set is passed to its child animations, so one random
        // easing shapes both the scaling and the movement along the curve.
        animatorSet.setInterpolator(interpolators[random.nextInt(3)]);
        animatorSet.setTarget(imageView);

        // Removing the icon from its parent at the end keeps the parent from filling up with
        // finished hearts.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
        });

        return animatorSet;
    }


    private ValueAnimator getBezierAnimator(ImageView imageView) {
        // The curve runs from this view's own x and y in the parent to the fixed end point (0,
        // -parentHeight); the end does not move with this view.
        PointF start = new PointF(getX(), getY());
        PointF control1 = getTogglePointF(1);
        PointF control2 = getTogglePointF(2);
        PointF end = new PointF(0, -parentHeight);

        // BezierEvaluator uses its first argument as P1, so control2 (the lower point, left of
        // zero) shapes the start of the path and control1 (the higher point, right of zero) shapes
        // the end.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(control2, control1), start, end);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(animation -> {
            PointF pointF = (PointF) animation.getAnimatedValue();
            imageView.setX(pointF.x);
            imageView.setY(pointF.y);
            // Alpha is 1 minus the animated fraction, so the icon fades from opaque to invisible
            // as it reaches the end of the path.
            imageView.setAlpha((1 - animation.getAnimatedFraction()));
        });

        return valueAnimator;
    }

    /**
     * Returns a point with a negative y, that is, above y zero. With parentWidth 100 and
     * parentHeight 600, i == 1 gives x 0 to 99 and y -300 to -599; any other i gives x 0 to -99
     * and y 0 to -299.
     */
    public PointF getTogglePointF(int i) {
        PointF point = new PointF();

        // control1(偏上，靠右)，control2(偏下，靠左)
        int yRandom;
        if (i == 1) { // control1
            point.x = random.nextInt(parentWidth);
            yRandom = (parentHeight / 2) + random.nextInt(parentHeight/ 2);
        } else { // control2
            point.x = -random.nextInt(parentWidth);
            yRandom = random.nextInt(parentHeight / 2);
        }

        point.y = -yRandom;
        return point;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*************************贝塞尔曲线估值器***************************/
    static class BezierEvaluator implements TypeEvaluator<PointF> {
        private PointF control1;
        private PointF control2;

        public BezierEvaluator(PointF control1, PointF control2) {
            this.control1 = control1;
            this.control2 = control2;
        }

        // 三阶贝塞尔曲线公式：B(t) = P0*(1-t)^3 + 3*P1*t*(1-t)^2 + 3*P2*t^2*(1-t) + P3*t^3 , 0<=t<=1
        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            // At t 0 this returns the start value, and at t 1 it returns the end value. At t 0.5
            // the four weights are 0.125, 0.375, 0.375 and 0.125, so both control points pull the
            // midpoint.
            PointF point = new PointF();
            point.x = startValue.x * (1 - t) * (1 - t) * (1 - t) + 3 * control1.x * t * (1 - t) * (1 - t)
                    + 3 * control2.x * t * t * (1 - t) + endValue.x * t * t * t;

            point.y = startValue.y * (1 - t) * (1 - t) * (1 - t) + 3 * control1.y * t * (1 - t) * (1 - t)
                    + 3 * control2.y * t * t * (1 - t) + endValue.y * t * t * t;

            return point;
        }
    }
}
