package com.calbelix;

/**
 * Holds one int drawable resource id per name, taken from the generated R.
 */
public final class DrawableRes {
    public static final int btn_2 = R.drawable.btn_2;
}
