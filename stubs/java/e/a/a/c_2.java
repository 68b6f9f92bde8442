package e.a.a;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for an outside anchored tip-popup class that the app names only by its obfuscated name
 * (its library is not known, so not served). Under the names the app uses: the constructor takes
 * the anchor and the content layout, s(View) is the hook for setting up the content, v(int) the
 * width and x(int) the horizontal offset (dp), B(int) the background colour (resource), J() shows
 * it below the anchor and e() dismisses it.
 */
public class c_2 extends PopupWindow {
    private final View anchor;
    private int xOffsetDp;

    public c_2(View anchor, int layoutId) {
        super(LayoutInflater.from(anchor.getContext()).inflate(layoutId, null),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
        setOutsideTouchable(true);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, anchor.getResources().getDisplayMetrics());
    }

    protected void s(View view) {
    }

    public c_2 v(int widthDp) {
        setWidth(dp(widthDp));
        return this;
    }

    public c_2 x(int xOffsetDp) {
        this.xOffsetDp = xOffsetDp;
        return this;
    }

    public c_2 B(int colorRes) {
        getContentView().setBackgroundColor(anchor.getContext().getColor(colorRes));
        return this;
    }

    public void J() {
        s(getContentView());
        showAsDropDown(anchor, dp(xOffsetDp), 0);
    }

    public void e() {
        dismiss();
    }
}
