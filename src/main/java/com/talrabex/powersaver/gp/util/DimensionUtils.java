/*
 * Scales by the display density and rounds: 10 dp at density 2.75 gives 27.5, so 28 pixels.
 */
package com.talrabex.powersaver.gp.util;

import android.content.Context;

/**
 * Converts density-independent pixels to whole pixels for the display's density.
 */
public class DimensionUtils {

	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
