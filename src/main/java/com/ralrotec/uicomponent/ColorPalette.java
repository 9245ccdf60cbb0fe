/*
 * Builds a static table of packed ARGB color ints for UI code, each computed once from either
 * 0–255 channel ints or 0.0–1.0 fractions. The field initializers run first in textual order and
 * the static block then fills the remaining fields, so the public colors are set before outside
 * code can read the class. Each helper multiplies a fraction by 255 and truncates toward zero, and
 * alpha is always a fraction. The two scaled helpers derive shades from the stored base and alt
 * channel triples.
 */
package com.ralrotec.uicomponent;

import android.graphics.Color;

public class ColorPalette {

    // Core
    static public int charcoal = rgbaColor(81.0 / 255.0, 79.0 / 255.0, 77.0 / 255.0, 1.00);
    static public int lightGray = grayColor(200.0 / 255.0, 1.00);
    /**
     * The channels of charcoal as plain ints, read by scaledBaseColor to derive shades of it;
     * changing them does not change charcoal, which is built from its own literals.
     */
    static public int baseRed = 81, baseGreen = 79, baseBlue = 77;
    static public int offWhite = rgbaColor(251.0 / 255.0, 251.0 / 255.0, 251.0 / 255.0, 1.00);
    static public int paleGray = argbColor(237, 237, 237, 1.00);

    static public int mutedGray;
    static public int borderGray;  // rgba(0.909804, 0.909804, 0.909804, 1.0)
    static public int panelGray;   // rgba(0.960784, 0.960784, 0.960784, 1.0)
    static public int errorRed;

    // Alt
    static public int nearBlack;
    static public int nearWhite;
    static public int scrim;
    /**
     * Set to 253 in the static block, matching nearWhite's channels; they stay 0 until class
     * initialization has run that block, and scaledAltColor reads them.
     */
    static public int altRed, altGreen, altBlue;

    // Backgrounds (Dark)
    static public int darkSurface;
    static public int darkPanel;   // rgba(0.117647, 0.117647, 0.117647, 1.0)
    static public int lightBorder;
    static public int darkBorder;
    static public int darkTrack;   // rgba(0.121569, 0.117647, 0.141176, 1.0)
    static public int orangeSelected;

    static public int lightTrack;

    static {
        // the results of the unassigned calls are discarded
        argbColor(37, 37, 47, 1.00);
        argbColor(50, 50, 50, 1.00);
        argbColor(247, 247, 247, 1.00);
        argbColor(242, 242, 242, 1.00);
        argbColor(190, 190, 190, 1.00);
        argbColor(25, 135, 255, 1.00);
        argbColor(255, 255, 255, 1.00);
        mutedGray = argbColor(140, 140, 145, 1.00);
        borderGray = argbColor(232, 232, 232, 1.00);
        argbColor(20, 20, 40, 1.00);
        panelGray = argbColor(245, 245, 245, 1.00);
        errorRed = argbColor(255, 77, 102, 1.00);
        argbColor(75, 130, 255, 1.00);
        argbColor(250, 130, 0, 1.00);
        argbColor(0, 132, 255, 1.00);
        argbColor(255, 255, 255, 1.00);
        argbColor(222, 225, 230, 1.00);
        argbColor(255, 255, 255, 1.00);
        argbColor(182, 182, 182, 1.00);
        argbColor(19, 19, 19, 1.00);
        argbColor(0, 236, 0, 1.00);
        argbColor(255, 36, 36, 1.00);
        argbColor(0, 122, 255, 1.00);
        argbColor(0, 122, 255, 1.00);
        argbColor(255, 255, 255, 0.75);
        argbColor(68, 156, 255, 1.00);
        argbColor(85, 166, 255, 1.00);
        argbColor(0, 122, 255, 1.00);
        argbColor(255, 50, 50, 1.00);
        argbColor(255, 255, 255, 0.4);
        argbColor(255, 255, 255, 1.00);
        nearBlack = argbColor(19, 19, 19, 1.00);
        argbColor(0, 122, 255, 1.00);
        argbColor(184, 184, 184, 1.00);
        argbColor(255, 255, 255, 0.7);
        argbColor(0, 0, 0, 0.1);
        nearWhite = rgbaColor(253 / 255.0, 253 / 255.0, 253 / 255.0, 1.00);
        // 255*0.22 is 56.1, truncated to alpha 56, with all three channels at 255.
        scrim = grayColor(1.00, 0.22);
        altRed = 253;
        altGreen = 253;
        altBlue = 253;
        darkSurface = rgbaColor(35.0 / 255.0, 35.0 / 255.0, 36.0 / 255.0, 1.00);
        darkPanel = argbColor(30, 30, 30, 1.00);
        argbColor(25, 195, 255, 1.00);
        argbColor(220, 220, 220, 1.00);
        argbColor(35, 35, 35, 1.00);
        argbColor(31, 30, 36, 1.00);
        argbColor(7, 7, 7, 0.9);
        argbColor(0, 186, 255, 1.00);
        argbColor(255, 255, 255, 1.00);
        lightBorder = argbColor(218, 218, 225, 1.00);
        darkBorder = argbColor(40, 40, 50, 1.00);
        argbColor(228, 228, 235, 1.00);
        argbColor(214, 183, 84, 1.00);
        darkTrack = argbColor(31, 30, 36, 1.00);
        orangeSelected = argbColor(255, 145, 70, 1.00);
        argbColor(65, 190, 255, 1.00);
        argbColor(70, 245, 140, 1.00);
        argbColor(255, 255, 255, 1.00);
        argbColor(18, 240, 248, 1.00);
        argbColor(29, 33, 42, 1.00);
        argbColor(21, 21, 21, 1.00);
        argbColor(44, 62, 107, 1.00);
        argbColor(240, 240, 245, 1.00);
        argbColor(0, 236, 0, 1.00);
        argbColor(255, 36, 36, 1.00);
        argbColor(0, 225, 255, 1.00);
        argbColor(70, 190, 255, 1.00);
        argbColor(29, 29, 29, 0.75);
        argbColor(52, 147, 255, 1.00);
        argbColor(73, 145, 255, 1.00);
        argbColor(0, 122, 255, 1.00);
        argbColor(255, 50, 50, 1.00);
        argbColor(29, 29, 29, 0.4);
        argbColor(36, 36, 36, 1.00);
        lightTrack = argbColor(242, 242, 242, 1.00);
        argbColor(70, 165, 240, 1.00);
        argbColor(100, 100, 100, 1.00);
        argbColor(29, 29, 29, 0.7);
        argbColor(41, 41, 41, 1.00);
    }

    /**
     * Fractions become bytes by multiplying by 255 and truncating, so 0.5 gives 127, not 128;
     * nothing here clamps inputs outside 0.0–1.0 before Color.argb.
     */
    static public int rgbaColor(double red, double green, double blue, double alpha) {
        return Color.argb((int)(255*alpha), (int)(255*red), (int)(255*green), (int)(255*blue));
    }

    /**
     * Only alpha is a fraction here, e.g. 0.75 becomes (int)191.25 = 191.
     */
    static public int argbColor(int red, int green, int blue, double alpha) {
        return Color.argb((int)(255*alpha), red, green, blue);
    }

    /**
     * Multiplies each charcoal channel by the same factor, e.g. scale 0.5 gives about 40.5, 39.5,
     * 38.5, truncated to 40, 39, 38; keep scale at or below about 3.1 so red stays within 0–255.
     */
    static public int scaledBaseColor(double scale, double alpha) {
        return rgbaColor(ColorPalette.baseRed/255.0*scale, ColorPalette.baseGreen/255.0*scale, ColorPalette.baseBlue/255.0*scale, alpha);
    }

    /**
     * Works like scaledBaseColor but from the 253 alt channels, so scale must stay at or below
     * about 1.008 for the channels to remain within 0–255.
     */
    static public int scaledAltColor(double scale, double alpha) {
        return rgbaColor(ColorPalette.altRed/255.0*scale, ColorPalette.altGreen/255.0*scale, ColorPalette.altBlue/255.0*scale, alpha);
    }

    /**
     * One fraction feeds all three channels, giving a neutral gray, e.g. 200/255.0 with alpha 1.0
     * gives a gray near 200 at alpha 255.
     */
    static public int grayColor(double gray, double alpha) {
        return Color.argb((int)(255*alpha), (int)(255*gray), (int)(255*gray), (int)(255*gray));
    }
}
