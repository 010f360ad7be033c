package com.cyrelin.dabai.ui.healthdocument;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;

import com.cyrelin.dabai.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The user's location map as an image, given back as the extra "map" (the image file's path).
 * Stand-in for the map renderer, which is not rebuilt here: it draws the device's last known
 * location plainly (a marker and its coordinates) into a PNG under external storage's map/.
 */
public class HealthMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : manager.getProviders(false)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		if (location == null) {
			ToastUtils.showMessage(this, "无法获取当前位置");
			finish();
			return;
		}
		Bitmap map = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(map);
		canvas.drawColor(Color.rgb(232, 240, 224));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(240, 140, 14, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(22);
		canvas.drawText(String.format(Locale.ROOT, "%.5f, %.5f", location.getLatitude(),
				location.getLongitude()), 20, 290, paint);
		File file = new File(Environment.getExternalStorageDirectory(), "map/map" + System.currentTimeMillis() + ".png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			map.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			ToastUtils.showMessage(this, "地图保存失败");
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("map", file.getAbsolutePath()));
		finish();
	}
}
