package com.cyrelin.dabai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera or picks one from the gallery. The camera writes into {@link #file};
 * after a gallery pick the caller sets it from {@link #getPath}. What is uploaded is that file.
 */
public class CamreaAndChoosePicUtil {

	public static File file;

	public static void btnTakeCamre(Activity activity, int requestCode) {
		File dir = new File(Environment.getExternalStorageDirectory(), "photo");
		dir.mkdirs();
		file = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void btnChoosePhotoFrom(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getPath(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}

	/** Crops the picture square (300x300); the crop's bitmap comes back in the result's "data" extra. */
	public static void startPhotoZoom(Uri uri, Activity activity, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
