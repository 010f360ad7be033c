package com.cyrelin.dabai.util;

import android.graphics.Bitmap;

/**
 * The personal data screen's name for MyBitmapUtil's rounding.
 */
public class BitmapUtil {

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return MyBitmapUtil.getRoundedCornerBitmap(bitmap, pixels);
	}
}
