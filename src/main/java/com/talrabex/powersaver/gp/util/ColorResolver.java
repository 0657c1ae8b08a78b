/*
 * From API 23 the context's getColor resolves theme-dependent colours; older releases fall back to
 * Resources.getColor, which uses no theme.
 */
package com.talrabex.powersaver.gp.util;

import android.content.Context;
import android.os.Build;

/**
 * Resolves a colour resource, through the theme where the SDK allows it.
 */
public class ColorResolver {

	public static int getColor(Context context, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getColor(colorId);
		}
		return context.getResources().getColor(colorId);
	}
}
