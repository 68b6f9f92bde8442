/*
 * Draws a rounded-rectangle background joined to a diamond-shaped arrow, with an optional blurred
 * shadow. Settings come from defaults, then from any styled attributes found through
 * ArrowDrawableAttrs, then from the package-private chained setters that ArrowPopupWindow calls.
 * onBoundsChange rebuilds the shared Path from the geometry settings, and draw paints that path,
 * so geometry changes show only after the next bounds change, while colors are read at every draw.
 * applyPadding enlarges the host view's padding once, so its content clears the shadow and the
 * arrow.
 */
package app.ui.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ArrowDrawable extends Drawable {

    // Arrow gravity bits: the edge that holds the arrow, or the arrow's position along an edge
    private static final int GRAVITY_TOP = 1;
    /**
     * Bits are tested with hasGravity, so a value combines one horizontal bit and one vertical
     * bit; edge bits (TOP, BOTTOM, LEFT, RIGHT) shrink the rectangle by arrowHeight on that side,
     * while alignment and center bits only position the arrow.
     */
    private static final int GRAVITY_ALIGN_TOP = 2;
    private static final int GRAVITY_CENTER_VERTICAL = 4;
    private static final int GRAVITY_ALIGN_BOTTOM = 8;
    private static final int GRAVITY_BOTTOM = 16;
    private static final int GRAVITY_LEFT = 32;
    private static final int GRAVITY_START = 64;
    private static final int GRAVITY_CENTER_HORIZONTAL = 128;
    private static final int GRAVITY_END = 256;
    private static final int GRAVITY_RIGHT = 512;

    /**
     * Shared by the shadow and fill passes; draw sets the mask filter and color before each pass.
     */
    private Paint paint;
    /**
     * Created lazily in onBoundsChange; it stays null until the first bounds are set, and draw
     * paints nothing until then.
     */
    private Path path;

    /**
     * Set by the first applyPadding call so padding is added only once; later calls are ignored
     * even if the settings have changed.
     */
    private boolean attached;

    private int bgColor;
    private int shadowColor;
    /**
     * Half-diagonal of the diamond arrow in pixels, and also the inset taken from the rectangle on
     * an edge gravity.
     */
    private int arrowHeight;
    private int radius;
    /**
     * Blur radius in pixels; the rectangle is inset by this on every side to leave room for the
     * outer blur, and 0 skips the shadow pass.
     */
    private int shadowSize;
    private int arrowExtraOffsetX;
    private int arrowExtraOffsetY;
    /**
     * Defaults to bottom edge, horizontally centered.
     */
    private int arrowGravity;

    /**
     * Installs itself as the view's background at once; padding is added only when applyPadding is
     * called.
     */
    public ArrowDrawable(View view) {
        initDefaults(view.getContext());
        view.setBackground(this);
    }

    /**
     * XML path: defaults are set first, then any attributes present in attrs override them.
     */
    public ArrowDrawable(Context context, AttributeSet attrs) {
        initDefaults(context);
        readAttributes(context, attrs);
    }

    /**
     * The result is truncated toward zero: at density 2.625, 6dp is 15.75 and becomes 15 px.
     */
    static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects both the shadow and fill passes, since they share one paint.
        paint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners, the area around the arrow and the shadow leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Each branch uses the field's current value as the fallback, so a value that cannot be read
     * keeps the default from initDefaults.
     */
    private void applyAttribute(int attr, TypedArray a) {
        if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_bgColor) {
            bgColor = a.getColor(attr, bgColor);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_shadowColor) {
            shadowColor = a.getColor(attr, shadowColor);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_arrowHeight) {
            arrowHeight = a.getDimensionPixelSize(attr, arrowHeight);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_shadowSize) {
            shadowSize = a.getDimensionPixelSize(attr, shadowSize);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_radius) {
            radius = a.getDimensionPixelSize(attr, radius);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_arrowExtraOffsetX) {
            arrowExtraOffsetX = a.getDimensionPixelSize(attr, arrowExtraOffsetX);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_arrowExtraOffsetY) {
            arrowExtraOffsetY = a.getDimensionPixelSize(attr, arrowExtraOffsetY);
        } else if (attr == ArrowDrawableAttrs.ArrowDrawable_ad_arrowGravity) {
            arrowGravity = a.getInt(attr, arrowGravity);
        }
    }

    /**
     * Visits only the attributes actually set in attrs (getIndexCount), so unset ones keep their
     * defaults; the TypedArray is recycled after the loop.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ArrowDrawableAttrs.ArrowDrawable);
        int N = a.getIndexCount();

        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            applyAttribute(attr, a);
        }

        a.recycle();
    }

    private void initDefaults(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        bgColor = Color.BLACK;
        shadowColor = Color.parseColor("#33000000");

        arrowHeight = dpToPx(context, 6);
        radius = dpToPx(context, 4);
        shadowSize = 0;

        arrowExtraOffsetX = 0;
        arrowExtraOffsetY = 0;
        arrowGravity = GRAVITY_CENTER_HORIZONTAL | GRAVITY_BOTTOM;

    }

    /**
     * True only when every bit of query is set; each caller passes a single bit.
     */
    private boolean hasGravity(int query) {
        return (arrowGravity & query) == query;
    }

    /**
     * Adds shadowSize to all four paddings, plus arrowHeight on the side that holds the arrow, as
     * relative start/end padding; e.g. padding 8, shadow 2, arrow 15, bottom gravity gives bottom
     * 25 and 10 elsewhere.
     */
    public void applyPadding(View view) {
        if (attached) {
            return;
        }
        attached = true;

        Rect r = new Rect();
        r.left = view.getPaddingStart() + shadowSize;
        r.top = view.getPaddingTop() + shadowSize;
        r.right = view.getPaddingEnd() + shadowSize;
        r.bottom = view.getPaddingBottom() + shadowSize;

        // Only the first edge bit found, in the order left, top, right, bottom, gets the arrow
        // space; alignment and center bits add none.
        if (hasGravity(GRAVITY_LEFT)) {
            r.left += arrowHeight;
        } else if (hasGravity(GRAVITY_TOP)) {
            r.top += arrowHeight;
        } else if (hasGravity(GRAVITY_RIGHT)) {
            r.right += arrowHeight;
        } else if (hasGravity(GRAVITY_BOTTOM)) {
            r.bottom += arrowHeight;
        }
        view.setPaddingRelative(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Rebuilds the path for new bounds: it insets by the shadow, places the arrow center on each
     * axis, clamps that center, then unions a rounded rectangle with the diamond.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }

        RectF r = new RectF(bounds);
        r.inset(shadowSize, shadowSize);
        PointF arrow = new PointF();

        // LEFT and RIGHT pull that rectangle edge in by arrowHeight and put the arrow center on
        // it. START and END place the center arrowHeight inside an edge, and the center bit uses
        // the full bounds' midpoint, e.g. width 200 gives x 100.
        if (hasGravity(GRAVITY_LEFT)) {
            r.left += arrowHeight;
            arrow.x = r.left;
        } else if (hasGravity(GRAVITY_START)) {
            arrow.x = r.left + arrowHeight;
        } else if (hasGravity(GRAVITY_CENTER_HORIZONTAL)) {
            arrow.x = bounds.width() / 2;
        } else if (hasGravity(GRAVITY_END)) {
            arrow.x = r.right - arrowHeight;
        } else if (hasGravity(GRAVITY_RIGHT)) {
            r.right -= arrowHeight;
            arrow.x = r.right;
        }

        // Same rules vertically; e.g. height 100, arrow 15, BOTTOM sets r.bottom and arrow.y to
        // 85, so the diamond spans 70 to 100 and reaches the bounds' edge.
        if (hasGravity(GRAVITY_TOP)) {
            r.top += arrowHeight;
            arrow.y = r.top;
        } else if (hasGravity(GRAVITY_ALIGN_TOP)) {
            arrow.y = r.top + arrowHeight;
        } else if (hasGravity(GRAVITY_CENTER_VERTICAL)) {
            arrow.y = bounds.height() / 2;
        } else if (hasGravity(GRAVITY_ALIGN_BOTTOM)) {
            arrow.y = r.bottom - arrowHeight;
        } else if (hasGravity(GRAVITY_BOTTOM)) {
            r.bottom -= arrowHeight;
            arrow.y = r.bottom;
        }

        // apply extra offset
        arrow.x += arrowExtraOffsetX;
        arrow.y += arrowExtraOffsetY;

        // Along-edge positions keep the center at least radius plus arrowHeight from each
        // rectangle end, so the diamond stays clear of the rounded corners; width 200, radius 10
        // and arrow 15 clamp x to 25..175.
        if (hasGravity(GRAVITY_START) || hasGravity(GRAVITY_CENTER_HORIZONTAL) || hasGravity(GRAVITY_END)) {
            arrow.x = Math.max(arrow.x, r.left + radius + arrowHeight);
            arrow.x = Math.min(arrow.x, r.right - radius - arrowHeight);
        }
        // For edge positions the center only has to stay within the rectangle's span.
        if (hasGravity(GRAVITY_LEFT) || hasGravity(GRAVITY_RIGHT)) {
            arrow.x = Math.max(arrow.x, r.left);
            arrow.x = Math.min(arrow.x, r.right);
        }
        if (hasGravity(GRAVITY_ALIGN_TOP) || hasGravity(GRAVITY_CENTER_VERTICAL) || hasGravity(GRAVITY_ALIGN_BOTTOM)) {
            arrow.y = Math.max(arrow.y, r.top + radius + arrowHeight);
            arrow.y = Math.min(arrow.y, r.bottom - radius - arrowHeight);
        }
        if (hasGravity(GRAVITY_TOP) || hasGravity(GRAVITY_BOTTOM)) {
            arrow.y = Math.max(arrow.y, r.top);
            arrow.y = Math.min(arrow.y, r.bottom);
        }

        // Diamond with half-diagonal arrowHeight around the center: half overlaps the rectangle
        // and half sticks out over the inset edge.
        Path arrowPath = new Path();
        arrowPath.moveTo(arrow.x - arrowHeight, arrow.y);
        arrowPath.lineTo(arrow.x, arrow.y - arrowHeight);
        arrowPath.lineTo(arrow.x + arrowHeight, arrow.y);
        arrowPath.lineTo(arrow.x, arrow.y + arrowHeight);
        arrowPath.close();

        // Both shapes go into one path, so a single drawPath fills them together and the shadow
        // blurs their joint outline.
        path.addRoundRect(r, radius, radius, Path.Direction.CW);
        path.addPath(arrowPath);

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (path != null) {
            if (shadowSize > 0) {
                // An OUTER blur paints only outside the shape, leaving the interior to the fill
                // pass.
                paint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.OUTER));
                paint.setColor(shadowColor);
                canvas.drawPath(path, paint);
            }
            // The mask filter must be cleared here, or the fill would be blurred as well.
            paint.setMaskFilter(null);
            paint.setColor(bgColor);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * The setters only store values, geometry ones in pixels; the path picks them up at the next
     * onBoundsChange, and colors at the next draw.
     */
    ArrowDrawable setArrowGravity(int arrowGravity) {
        this.arrowGravity = arrowGravity;
        return this;
    }

    ArrowDrawable setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    ArrowDrawable setArrowExtraOffsetX(int arrowExtraOffsetX) {
        this.arrowExtraOffsetX = arrowExtraOffsetX;
        return this;
    }

    ArrowDrawable setArrowExtraOffsetY(int arrowExtraOffsetY) {
        this.arrowExtraOffsetY = arrowExtraOffsetY;
        return this;
    }

    ArrowDrawable setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    ArrowDrawable setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    ArrowDrawable setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    ArrowDrawable setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
        return this;
    }
}
