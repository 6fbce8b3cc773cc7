/*
 * Converts between density-independent pixels and pixels using the display density, and reports
 * the screen size in pixels.
 */
package com.calvonix.app.zxing.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest whole pixel: 10dp
		// at density 2.75 is 27.5, which gives 28.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The screen's width and height in pixels.
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
