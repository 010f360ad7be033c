package com.cyrelin.dabai.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Picture helpers for the avatar previews.
 */
public class MyBitmapUtil {

	/**
	 * The picture shrunk to fit ImageLoaderOptions' largest image size, keeping its proportions;
	 * a smaller one as it is.
	 */
	public static Bitmap comp(Bitmap bitmap) {
		float scale = Math.min(1f, Math.min((float) ImageLoaderOptions.MAX_IMAGE_WIDTH / bitmap.getWidth(),
				(float) ImageLoaderOptions.MAX_IMAGE_HEIGHT / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * A copy of the picture with its corners rounded by the radius in pixels (half its side makes a
	 * circle).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
