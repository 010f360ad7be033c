package com.cyrelin.dabai.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.cyrelin.dabai.base.App;

import java.io.File;

/**
 * Paths of picked files, and opening a file with the app the system offers for its type.
 */
public class FileUtils {

	/**
	 * The file path of a file:// Uri, or the data column of a content:// one; null if it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String getImageAbsolutePath(Context context, Uri uri) {
		return getPath(context, uri);
	}

	/**
	 * Asks the system to show the file, typed by its extension (any type when it has none).
	 */
	public static void openFile(File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		App.getInstance().startActivity(intent);
	}
}
