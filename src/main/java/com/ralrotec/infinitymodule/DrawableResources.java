/*
 * Re-exports drawable resource ids from the generated R class as int constants with the same
 * names, each value read from R when the class initialises. The constants fall into three groups:
 * seven mn images, the promo_ub button and screen images, and an sk1_ set that repeats every mn
 * name and adds one more.
 */
package com.ralrotec.infinitymodule;

/**
 * Collection of constants that map to drawable resources, taken from the generated R.
 */
public final class DrawableResources {
    /**
     * The seven mn entries; each has an sk1_ counterpart below with the same suffix.
     */
    public static final int mnalgebra = R.drawable.mnalgebra;
    public static final int mncalculator = R.drawable.mncalculator;
    public static final int mneqnx2 = R.drawable.mneqnx2;
    public static final int mneqnxy = R.drawable.mneqnxy;
    public static final int mninfinitysymbol = R.drawable.mninfinitysymbol;
    public static final int mnsettings = R.drawable.mnsettings;
    public static final int mntutorial = R.drawable.mntutorial;
    /**
     * Two promo_ub button images, then nine promo_ub_scr images, one for each suffix from algebra
     * to statistics.
     */
    public static final int promo_ub_button_back = R.drawable.promo_ub_button_back;
    public static final int promo_ub_button_close = R.drawable.promo_ub_button_close;
    public static final int promo_ub_scr_algebra = R.drawable.promo_ub_scr_algebra;
    public static final int promo_ub_scr_base_mode = R.drawable.promo_ub_scr_base_mode;
    public static final int promo_ub_scr_complex = R.drawable.promo_ub_scr_complex;
    public static final int promo_ub_scr_equations = R.drawable.promo_ub_scr_equations;
    public static final int promo_ub_scr_functions = R.drawable.promo_ub_scr_functions;
    public static final int promo_ub_scr_graph = R.drawable.promo_ub_scr_graph;
    public static final int promo_ub_scr_matrix = R.drawable.promo_ub_scr_matrix;
    public static final int promo_ub_scr_regression = R.drawable.promo_ub_scr_regression;
    public static final int promo_ub_scr_statistics = R.drawable.promo_ub_scr_statistics;
    /**
     * sk1_ versions of all seven mn names, plus sk1_mninfinityglare, which has no plain mn
     * counterpart.
     */
    public static final int sk1_mnalgebra = R.drawable.sk1_mnalgebra;
    public static final int sk1_mncalculator = R.drawable.sk1_mncalculator;
    public static final int sk1_mneqnx2 = R.drawable.sk1_mneqnx2;
    public static final int sk1_mneqnxy = R.drawable.sk1_mneqnxy;
    public static final int sk1_mninfinityglare = R.drawable.sk1_mninfinityglare;
    public static final int sk1_mninfinitysymbol = R.drawable.sk1_mninfinitysymbol;
    public static final int sk1_mnsettings = R.drawable.sk1_mnsettings;
    public static final int sk1_mntutorial = R.drawable.sk1_mntutorial;
}
