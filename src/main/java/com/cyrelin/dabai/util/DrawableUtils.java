/*
 * Builds a rectangle drawable with a fill colour, a 1-pixel border in strokeColor and corners
 * rounded by radius pixels.
 */
package com.cyrelin.dabai.util;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

	public static GradientDrawable createDrawable(int contentColor,
			int strokeColor, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setColor(contentColor);
		drawable.setStroke(1, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

}
