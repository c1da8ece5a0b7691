/*
 * Converts dp values to pixels using the display density, rounding to the nearest pixel.
 */
package com.draravia.yhup.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 3dp at density 1.5 is 4.5, plus 0.5 gives 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
