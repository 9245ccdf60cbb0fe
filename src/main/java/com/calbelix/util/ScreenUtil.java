package com.calbelix.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels of the display an activity shows on.
 */
public class ScreenUtil {

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}
}
