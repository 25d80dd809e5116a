/*
 * Static holder for the screen density and display, which callers must set first. Until then
 * dip2px uses density 1 and the size getters read metrics that nothing has filled.
 */
package com.zennolin.ecar.android.utils.interactive;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 屏幕尺寸与密度
 */
public class DPIUtil {

	private static float density = 1f;
	private static Display display;

	public static void setDensity(float d) {
		density = d;
	}

	public static void setDefaultDisplay(Display d) {
		display = d;
	}

	public static int dip2px(float dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5, so 5.
		return (int) (dip * density + 0.5f);
	}

	public static int getWidth() {
		return getMetrics().widthPixels;
	}

	public static int getHeight() {
		return getMetrics().heightPixels;
	}

	private static DisplayMetrics getMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		if (display != null) {
			display.getMetrics(dm);
		}
		return dm;
	}
}
