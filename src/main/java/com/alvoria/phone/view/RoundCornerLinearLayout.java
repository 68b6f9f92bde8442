package com.alvoria.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mideto.ulink.poc.R;

public class RoundCornerLinearLayout extends LinearLayout {
    private float mRadius = 0; // Radius of corner, default is 0. Can config by xml.

    public RoundCornerLinearLayout(Context context) {
        super(context);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLinearLayout);
        // The default of 5 is in pixels and applies only when the attribute is absent. The
        // one-argument constructor leaves the radius at 0.
        mRadius = typedArray.getDimension(R.styleable.RoundCornerLinearLayout_rcl_radius, 5);
        typedArray.recycle();
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLinearLayout);
        mRadius = typedArray.getDimension(R.styleable.RoundCornerLinearLayout_rcl_radius, 5);
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied in dispatchDraw, so it shapes the children only. The view's own
        // background is drawn earlier and is not rounded.
        Path path = new Path();
        RectF rectF = new RectF();
        rectF.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(path); // Clip main view content

        super.dispatchDraw(canvas);
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
        // Invalidate so the next draw clips with the new radius.
        invalidate();
    }
}
