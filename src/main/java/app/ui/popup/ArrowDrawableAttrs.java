/*
 * Styleable attribute table for ArrowDrawable: the int array is passed to obtainStyledAttributes,
 * and each ArrowDrawable_ad_ constant is the position of its attribute in that array, which
 * TypedArray.getIndex returns and applyAttribute compares. Reordering the array means renumbering
 * the constants to match.
 */
package app.ui.popup;

public final class ArrowDrawableAttrs {
  public static final int ArrowDrawable_ad_arrowExtraOffsetX = 0;

  public static final int ArrowDrawable_ad_arrowExtraOffsetY = 1;

  public static final int ArrowDrawable_ad_arrowGravity = 2;

  public static final int ArrowDrawable_ad_arrowHeight = 3;

  public static final int ArrowDrawable_ad_bgColor = 4;

  public static final int ArrowDrawable_ad_radius = 5;

  public static final int ArrowDrawable_ad_shadowColor = 6;

  public static final int ArrowDrawable_ad_shadowSize = 7;

  public static final int[] ArrowDrawable = new int[] {
          2130968617,
          2130968618,
          2130968619,
          2130968620,
          2130968621,
          2130968622,
          2130968623,
          2130968624
  };

  private ArrowDrawableAttrs() {
  }
}
