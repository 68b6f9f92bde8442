/*
 * Shows a content view as a popup next to an anchor view, with the content's background drawn by
 * an ArrowDrawable. The constructor reuses or installs that drawable and calls onViewCreated, then
 * sets defaults (centered above the anchor, focusable, dismissible), then calls onPopupCreated.
 * Chained setters adjust the arrow and the placement, converting dp to px. show pads the content
 * for the arrow, measures it, and runs layoutPopup either now or after the anchor's pending
 * layout. layoutPopup turns the position flags into drop-down offsets clamped to the display, and
 * subclasses learn of dismissal through onDismissed.
 */
package app.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;
import androidx.core.widget.PopupWindowCompat;

@SuppressWarnings("WeakerAccess")
public abstract class ArrowPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    // Position flags: vertical placement relative to the anchor
    private static final int POSITION_FLAG_ABOVE_ANCHOR = 1;
    /**
     * layoutPopup takes the first vertical flag in the order above, align top, center, align
     * bottom, below, and the first horizontal flag in the order left, start, center, end, right.
     */
    private static final int POSITION_FLAG_ALIGN_TOP = 2;
    private static final int POSITION_FLAG_CENTER_VERTICAL = 4;
    private static final int POSITION_FLAG_ALIGN_BOTTOM = 8;
    private static final int POSITION_FLAG_BELOW_ANCHOR = 16;
    // horizontal placement relative to the anchor
    private static final int POSITION_FLAG_LEFT_OF_CONTENT = 32;
    private static final int POSITION_FLAG_START_OF_CONTENT = 64;
    private static final int POSITION_FLAG_CENTER_HORIZONTAL = 128;
    private static final int POSITION_FLAG_END_OF_CONTENT = 256;
    private static final int POSITION_FLAG_RIGHT_OF_CONTENT = 512;
    /**
     * Default set by initDefaults.
     */
    private static final int POSITION_FLAG_CENTER_ABOVE = POSITION_FLAG_ABOVE_ANCHOR | POSITION_FLAG_CENTER_HORIZONTAL;

    private int positionFlags;
    private boolean dimBackground = false;
    /**
     * When false, the overridden dismiss() does nothing; dismissImmediately still closes the
     * popup.
     */
    private boolean dismissible = true;

    private View anchorView;
    /**
     * The content's background; every arrow setter writes to it.
     */
    private ArrowDrawable arrowDrawable;

    /**
     * Extra pixel offsets added to the flag-derived offsets in layoutPopup.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied.
     */
    public ArrowPopupWindow(View anchorView, int contentViewId) {
        this(anchorView, LayoutInflater.from(anchorView.getContext()).inflate(contentViewId, null));
    }

    /**
     * Reuses an ArrowDrawable already set as the content background, e.g. from XML; otherwise
     * creates one, which replaces the existing background.
     */
    public ArrowPopupWindow(View anchorView, View contentView) {
        super(anchorView.getContext());
        this.anchorView = anchorView;

        Drawable background = contentView.getBackground();
        arrowDrawable = (background instanceof ArrowDrawable) ? (ArrowDrawable) background : new ArrowDrawable(contentView);

        // A software layer is used for the content, where the drawable's BlurMaskFilter shadow is
        // applied.
        contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(contentView);
        // onViewCreated runs before initDefaults and onPopupCreated after it, so only
        // onPopupCreated can override defaults such as the position flags.
        onViewCreated(contentView);
        initDefaults();
        onPopupCreated();
    }

    protected void onViewCreated(View contentView) {
    }

    protected void onPopupCreated() {
    }

    /**
     * Offsets are measured from the anchor's bottom-left corner, or from its right edge with END
     * gravity, then clamped so the popup fits on the display.
     */
    private void layoutPopup() {
        int yoff = getDefaultOffset();

        // E.g. content 60 tall and anchor 40 tall give yoff -100 when above, putting the popup's
        // bottom at the anchor's top.
        if (hasFlag(positionFlags, POSITION_FLAG_ABOVE_ANCHOR)) {
            yoff = getOffsetAboveAnchor(anchorView);
        } else if (hasFlag(positionFlags, POSITION_FLAG_ALIGN_TOP)) {
            yoff = getOffsetAlignTop(anchorView);
        } else if (hasFlag(positionFlags, POSITION_FLAG_CENTER_VERTICAL)) {
            yoff = getOffsetCenterY(anchorView);
        } else if (hasFlag(positionFlags, POSITION_FLAG_ALIGN_BOTTOM)) {
            yoff = getOffsetAlignBottom();
        } else if (hasFlag(positionFlags, POSITION_FLAG_BELOW_ANCHOR)) {
            yoff = getDefaultOffset();
        }

        int gravity = Gravity.START;
        // Centering is the fallback when no horizontal flag is set; anchor 100 wide and content
        // 160 wide give xoff -30.
        int xoff = getOffsetCenterX(anchorView);
        if (hasFlag(positionFlags, POSITION_FLAG_LEFT_OF_CONTENT)) {
            xoff = getOffsetLeftOfContent();
        } else if (hasFlag(positionFlags, POSITION_FLAG_START_OF_CONTENT)) {
            xoff = getOffsetStart();
        } else if (hasFlag(positionFlags, POSITION_FLAG_CENTER_HORIZONTAL)) {
            xoff = getOffsetCenterX(anchorView);
        } else if (hasFlag(positionFlags, POSITION_FLAG_END_OF_CONTENT)) {
            xoff = getOffsetAlignEnd(anchorView);
        } else if (hasFlag(positionFlags, POSITION_FLAG_RIGHT_OF_CONTENT)) {
            xoff = getOffsetRightOfContent();
            gravity = Gravity.END;
        }

        Point displaySize = new Point();
        anchorView.getDisplay().getSize(displaySize);

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        int xpos = 0;
        int xst = location[0];
        if (gravity == Gravity.END) {
            xst += anchorView.getWidth();
        }
        // xpos1 and xpos2 are the popup's intended left and right edges in window coordinates.
        int xpos1 = xst + (xoff + offsetX);
        int xpos2 = xpos1 + getContentView().getMeasuredWidth();

        // Overflow on the right pins the popup's right edge to the display width, and a negative
        // left edge leaves xpos at 0; e.g. display 1080, xst 1000, content 200, xoff 0 gives xpos2
        // 1200, so xpos becomes -120.
        if (xpos2 > displaySize.x) {
            xpos = displaySize.x - getContentView().getMeasuredWidth() - xst;
        } else if (xpos1 >= 0) {
            xpos = (xoff + offsetX);
        }

        // The same check runs vertically from the anchor's bottom: overflow below pins the popup's
        // bottom to the display height, and a negative top moves it to window y 0 through -st.
        int st = location[1] + anchorView.getHeight();
        int yp1 = st + (yoff + offsetY);
        int yp2 = yp1 + getContentView().getMeasuredHeight();

        int ypos = yoff + offsetY;
        if (yp2 > displaySize.y) {
            ypos = (displaySize.y - getContentView().getMeasuredHeight() - st);
        } else if (yp1 < 0) {
            ypos = -st;
        }

        PopupWindowCompat.showAsDropDown(this, anchorView, xpos, ypos, gravity);
        // Dimming is posted so it runs after the popup window has been shown and its view
        // hierarchy exists.
        if (dimBackground) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    applyDim();
                }
            });
        }
    }

    /**
     * Finds the popup's root view, whose layout params are the window's
     * WindowManager.LayoutParams, and sets FLAG_DIM_BEHIND at 0.3. The ancestor to use is chosen
     * by whether a background drawable is set and by API level.
     */
    private void applyDim() {
        View container;
        if (getBackground() == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                container = getContentView();
            } else {
                container = (View) getContentView().getParent();
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                container = (View) getContentView().getParent();
            } else {
                container = (View) getContentView().getParent().getParent();
            }
        }
        Context context = getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        if (wm != null) {
            wm.updateViewLayout(container, p);
        }
    }

    /**
     * Acts only while the content background is an ArrowDrawable; applyPadding itself takes effect
     * once per drawable.
     */
    private void applyArrowPadding() {
        View contentView = getContentView();
        Drawable contentBackground = contentView.getBackground();
        if (!(contentBackground instanceof ArrowDrawable)) {
            return;
        }
        ((ArrowDrawable) contentBackground).applyPadding(contentView);
    }

    private int getOffsetStart() {
        return 0;
    }

    /**
     * Shifts left by the content width so the popup ends at the anchor's left edge.
     */
    private int getOffsetLeftOfContent() {
        return -getContentView().getMeasuredWidth();
    }

    private int getOffsetRightOfContent() {
        return 0;
    }

    /**
     * Right-aligns popup and anchor: anchor 100 wide and content 160 wide give -60.
     */
    private int getOffsetAlignEnd(View anchorView) {
        return anchorView.getWidth() - getContentView().getMeasuredWidth();
    }

    /**
     * Moves up by the content height so the popup's bottom meets the anchor's bottom.
     */
    private int getOffsetAlignBottom() {
        return -getContentView().getMeasuredHeight();
    }

    private int getDefaultOffset() {
        return 0;
    }

    private int getOffsetAboveAnchor(View anchorView) {
        return -(getContentView().getMeasuredHeight() + anchorView.getHeight());
    }

    /**
     * E.g. content 60 and anchor 40 give -50, putting the popup's middle on the anchor's middle.
     */
    private int getOffsetCenterY(View anchorView) {
        return -(getContentView().getMeasuredHeight() + anchorView.getHeight()) / 2;
    }

    /**
     * Moves up by the anchor height so the two tops line up.
     */
    private int getOffsetAlignTop(View anchorView) {
        return -anchorView.getHeight();
    }

    private int getOffsetCenterX(View anchorView) {
        return (anchorView.getWidth() - getContentView().getMeasuredWidth()) / 2;
    }

    /**
     * The transparent background means only the ArrowDrawable shows, and disabling clipping lets
     * the popup extend past the screen edges. Setting another dismiss listener later would bypass
     * onDismissed.
     */
    private void initDefaults() {
        positionFlags = POSITION_FLAG_CENTER_ABOVE;
        offsetX = 0;
        offsetY = 0;
        dismissible = true;
        setOnDismissListener(this);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean hasFlag(int flags, int test) {
        return (flags & test) == test;
    }

    /**
     * getSize strips the mode bits from WRAP_CONTENT's value, leaving a very large AT_MOST bound,
     * so the content measures to the size it wants; any other value becomes EXACTLY.
     */
    private static int toMeasureSpec(int size) {
        int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ?
                View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        int s = View.MeasureSpec.getSize(size);
        return View.MeasureSpec.makeMeasureSpec(s, mode);
    }

    /**
     * Arrow setters forward to the drawable, and geometry changes reach its path only at its next
     * bounds change.
     */
    public ArrowPopupWindow setArrowBackgroundColor(int bgcolor) {
        arrowDrawable.setBgColor(bgcolor);
        return this;
    }

    public ArrowPopupWindow setArrowBackgroundColorRes(int colorres) {
        arrowDrawable.setBgColor(getContentView().getResources().getColor(colorres));
        return this;
    }

    public ArrowPopupWindow setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }

    /**
     * Takes dp and converts to px with the content's display density, like the other dp setters
     * below.
     */
    public ArrowPopupWindow setArrowRadius(int radiusdp) {
        arrowDrawable.setRadius(ArrowDrawable.dpToPx(getContentView().getContext(), radiusdp));
        return this;
    }

    public ArrowPopupWindow setArrowShadowColor(int shadowColor) {
        arrowDrawable.setShadowColor(shadowColor);
        return this;
    }

    public ArrowPopupWindow setArrowShadowSize(int shadowsizedp) {
        arrowDrawable.setShadowSize(ArrowDrawable.dpToPx(getContentView().getContext(), shadowsizedp));
        return this;
    }

    public ArrowPopupWindow setArrowGravity(int arrowGravity) {
        arrowDrawable.setArrowGravity(arrowGravity);
        return this;
    }

    public ArrowPopupWindow setArrowHeight(int heightdp) {
        arrowDrawable.setArrowHeight(ArrowDrawable.dpToPx(getContentView().getContext(), heightdp));
        return this;
    }

    public ArrowPopupWindow setArrowExtraOffsetX(int exoffsetdp) {
        arrowDrawable.setArrowExtraOffsetX(ArrowDrawable.dpToPx(getContentView().getContext(), exoffsetdp));
        return this;
    }

    public ArrowPopupWindow setArrowExtraOffsetY(int exoffsetdp) {
        arrowDrawable.setArrowExtraOffsetY(ArrowDrawable.dpToPx(getContentView().getContext(), exoffsetdp));
        return this;
    }

    /**
     * Takes the POSITION_FLAG_ bit values as a raw int combination.
     */
    public ArrowPopupWindow setPositionFlags(int positionFlags) {
        this.positionFlags = positionFlags;
        return this;
    }

    public ArrowPopupWindow setOffsetX(int offsetxdp) {
        this.offsetX = ArrowDrawable.dpToPx(getContentView().getContext(), offsetxdp);
        return this;
    }

    public ArrowPopupWindow setOffsetY(int offsetydp) {
        this.offsetY = ArrowDrawable.dpToPx(getContentView().getContext(), offsetydp);
        return this;
    }

    public ArrowPopupWindow setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        return this;
    }

    /**
     * Padding has to be applied before measuring, so the measured size that layoutPopup uses
     * includes the arrow and shadow space.
     */
    public ArrowPopupWindow show() {
        applyArrowPadding();
        getContentView().measure(toMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT),
                toMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anchor not yet laid out and attached, and these flags' offsets, need the anchor's
        // size and window, so layout is posted to the anchor's queue to run after its pending layout.
        if (!ViewCompat.isLaidOut(anchorView) || !ViewCompat.isAttachedToWindow(anchorView)
                || hasFlag(positionFlags, POSITION_FLAG_ALIGN_TOP) || hasFlag(positionFlags, POSITION_FLAG_CENTER_VERTICAL)
                || hasFlag(positionFlags, POSITION_FLAG_ABOVE_ANCHOR) || hasFlag(positionFlags, POSITION_FLAG_CENTER_HORIZONTAL)
                || hasFlag(positionFlags, POSITION_FLAG_END_OF_CONTENT)) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    layoutPopup();
                }
            });
        } else {
            layoutPopup();
        }
        return this;
    }

    @Deprecated
    @Override
    public void dismiss() {
        // Ignored while the popup is not dismissible.
        if (dismissible) {
            super.dismiss();
        }
    }

    public void dismissImmediately() {
        // Closes the popup regardless of the dismissible setting.
        super.dismiss();
    }

    @Override
    public void onDismiss() {
        onDismissed();
    }

    protected void onDismissed() {
    }

}
