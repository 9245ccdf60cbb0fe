/*
 * Re-exports ten color resource ids from the generated R class as int constants with the same
 * names; the mpad entries come in dark and light pairs for a mask background and for disabled,
 * enabled and selected text.
 */
package com.ralrotec.infinitymodule;

/**
 * Collection of constants that map to color resources, taken from the generated R.
 */
public final class ColorResources {
    /**
     * The four mpad pairs differ only in their _dark or _light suffix.
     */
    public static final int mpad_bg_mask_dark = R.color.mpad_bg_mask_dark;
    public static final int mpad_bg_mask_light = R.color.mpad_bg_mask_light;
    public static final int mpad_text_disable_dark = R.color.mpad_text_disable_dark;
    public static final int mpad_text_disable_light = R.color.mpad_text_disable_light;
    public static final int mpad_text_enable_dark = R.color.mpad_text_enable_dark;
    public static final int mpad_text_enable_light = R.color.mpad_text_enable_light;
    public static final int mpad_text_selected_dark = R.color.mpad_text_selected_dark;
    public static final int mpad_text_selected_light = R.color.mpad_text_selected_light;
    public static final int promo_text_blue = R.color.promo_text_blue;
    public static final int promo_text_gray2 = R.color.promo_text_gray2;
}
