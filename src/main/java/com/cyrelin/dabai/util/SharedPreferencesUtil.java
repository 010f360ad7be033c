/*
 * Stores two app-wide flags, first use and remember-me, in the private preferences file
 * "kangwukang". Each read returns false until the matching write has committed a value.
 */
package com.cyrelin.dabai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 关于用户的偏好设置数据 采用sharepreference
 *
 */
public class SharedPreferencesUtil {
	/**
	 * 获取是否是第一次使用
	 *
	 * @param context
	 * @return
	 */
	public static boolean readIsFirstUse(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("kangwukang", Context.MODE_PRIVATE);
		// Defaults to false, so it returns true only after writeIsFirstUse has run on this device.
		return sharedPreferences.getBoolean("isUse", false);
	}

	/**
	 * 写入是否是第一次使用
	 *
	 * @param context
	 */
	public static void writeIsFirstUse(Context context) {
		SharedPreferences spf = context.getSharedPreferences("kangwukang", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("isUse", true);
		// commit writes synchronously and blocks the calling thread until the value is saved; its
		// boolean result is ignored.
		editor.commit();
	}

	/**
	 * 写入是否记住密码
	 *
	 * @param context
	 */
	public static void writeRemeberMe(Context context, boolean isRemeberMe) {
		SharedPreferences spf = context.getSharedPreferences("kangwukang", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Overwrites any earlier value, so passing false clears an earlier remember-me choice.
		editor.putBoolean("remeber_me", isRemeberMe);
		editor.commit();
	}

	/**
	 * 获取是否记住密码
	 *
	 * @param context
	 * @return
	 */
	public static boolean readIsRemeberMe(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("kangwukang", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("remeber_me", false);
	}
}
