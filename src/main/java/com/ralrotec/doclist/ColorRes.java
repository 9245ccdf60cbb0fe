package com.ralrotec.doclist;

import com.ralrotec.calculatorfree.R;

/**
 * Color resource ids for Resources.getColor, one per name. Each value is taken from the
 * generated R, so it always equals the id the build assigns to the color of the same name.
 */
public final class ColorRes{

	public static final int blackBg = R.color.blackBg;
	public static final int blackSectionBg = R.color.blackSectionBg;
	public static final int blackTextColor = R.color.blackTextColor;
	public static final int closeBlue = R.color.closeBlue;
	public static final int startTextBlackColor = R.color.startTextBlackColor;
	public static final int startTextWhiteColor = R.color.startTextWhiteColor;
	public static final int tabTextBlack = R.color.tabTextBlack;
	public static final int tabTextBlue = R.color.tabTextBlue;
	public static final int tabTextWhite = R.color.tabTextWhite;
	public static final int tabTextWhite2 = R.color.tabTextWhite2;
	public static final int topTitleTextBlackColor = R.color.topTitleTextBlackColor;
	public static final int topTitleTextWhiteColor = R.color.topTitleTextWhiteColor;
	public static final int whiteBg = R.color.whiteBg;
	public static final int whiteSectionBg = R.color.whiteSectionBg;
	public static final int whiteTextColor = R.color.whiteTextColor;
}
