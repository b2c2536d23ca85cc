/*
 * Converts dp and sp to pixels with the current display metrics and reports right-to-left layout.
 */
package com.lorrera.app.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class DimensionUtils
{
	/**
	 * Truncates rather than rounds, e.g. 10dp at density 2.75 gives 27px.
	 */
	public static int dpToPx(Resources resources, float dp)
	{
		final float scale = resources.getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	public static int spToPx(Resources resources, final float sp)
	{
		return (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP,
			sp,
			resources.getDisplayMetrics());
	}

	/**
	 * getLayoutDirection exists from API 17, so older devices always report left-to-right.
	 */
	@TargetApi(17)
	public static boolean isRtl(final Resources resources)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
			resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
