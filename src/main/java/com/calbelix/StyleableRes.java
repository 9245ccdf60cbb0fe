/*
 * Gives custom views the attribute arrays and index constants they pass to obtainStyledAttributes
 * and the TypedArray getters, grouped per view.
 */
package com.calbelix;

/**
 * Holds the styleable attribute arrays for obtainStyledAttributes and the index of each attribute
 * in its array, both taken from the generated R, so the indexes follow the order the build gives
 * the attributes.
 */
public final class StyleableRes {
    /**
     * Pass this array to obtainStyledAttributes for Button1View; the returned TypedArray is read
     * with the Button1View_ indexes below, which point into this array only.
     */
    public static final int[] Button1View = R.styleable.Button1View;
    public static final int Button1View_backgroundImage = R.styleable.Button1View_backgroundImage;
    public static final int Button1View_textCenter1 = R.styleable.Button1View_textCenter1;
    public static final int Button1View_textCenter2 = R.styleable.Button1View_textCenter2;
    public static final int Button1View_textCenter2Color = R.styleable.Button1View_textCenter2Color;
    public static final int Button1View_textCenterTop = R.styleable.Button1View_textCenterTop;
    public static final int Button1View_textLeftTop = R.styleable.Button1View_textLeftTop;
    public static final int Button1View_textLeftTop2 = R.styleable.Button1View_textLeftTop2;
    public static final int Button1View_textLeftTopMargin = R.styleable.Button1View_textLeftTopMargin;
    public static final int Button1View_textType = R.styleable.Button1View_textType;
    /**
     * Array for ButtonExView's attributes; read its TypedArray only with the ButtonExView_
     * indexes, since an index from the Button1View group would address a different attribute or
     * could fall outside this array.
     */
    public static final int[] ButtonExView = R.styleable.ButtonExView;
    public static final int ButtonExView_image = R.styleable.ButtonExView_image;
    public static final int ButtonExView_imageBG = R.styleable.ButtonExView_imageBG;
    public static final int ButtonExView_imageHighlight = R.styleable.ButtonExView_imageHighlight;
    public static final int ButtonExView_textScale = R.styleable.ButtonExView_textScale;
    public static final int ButtonExView_textShiftScale = R.styleable.ButtonExView_textShiftScale;
    public static final int ButtonExView_type = R.styleable.ButtonExView_type;
    public static final int ButtonExView_value = R.styleable.ButtonExView_value;
    /**
     * These index values come from the rebuilt R, so adding an attribute to a styleable may shift
     * them.
     */
    public static final int ButtonExView_valueShift = R.styleable.ButtonExView_valueShift;
}
