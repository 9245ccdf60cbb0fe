package com.calbelix;

/**
 * Holds one int color resource id per name, for Resources.getColor. Each value is taken from the
 * generated R, so it always equals the id the resource build assigned.
 */
public final class ColorRes {
    public static final int colorSlideText1 = R.color.colorSlideText1;
    public static final int colorSlideText2 = R.color.colorSlideText2;
    public static final int colorSlideText3 = R.color.colorSlideText3;
    public static final int colorSlideText4 = R.color.colorSlideText4;
    public static final int colorSlideText5 = R.color.colorSlideText5;
    public static final int colorSlideText6 = R.color.colorSlideText6;
    public static final int colorSlideText8 = R.color.colorSlideText8;
    public static final int colorTex7 = R.color.colorTex7;
    public static final int colorTexEnter1 = R.color.colorTexEnter1;
    public static final int colorTexEnter2 = R.color.colorTexEnter2;
    public static final int colorText1 = R.color.colorText1;
    public static final int colorText2 = R.color.colorText2;
    public static final int colorText2a = R.color.colorText2a;
    public static final int colorText3 = R.color.colorText3;
    public static final int colorText3a = R.color.colorText3a;
    public static final int colorText4 = R.color.colorText4;
    public static final int colorText5 = R.color.colorText5;
}
