package com.cyrelin.dabai.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helper of the avatar upload.
 */
public class FileUtil {

	/**
	 * Writes the bytes to the path, making its folders; returns the file, or null when it can't
	 * be written.
	 */
	public static File getFileFromBytes(byte[] data, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
