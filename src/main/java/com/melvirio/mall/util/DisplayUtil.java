/*
 * Screen size helpers: the display width in pixels, and conversion from dip to pixels.
 */
package com.melvirio.mall.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtil {

	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the metrics of the window's default display, so the width is for that display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds positive results: 3 dip at density 1.5 is 4.5,
		// plus 0.5 is 5.0, which gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
