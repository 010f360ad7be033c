package com.cyrelin.dabai.util;

/**
 * String checks used by the forms, and a length's text.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * A length in seconds as minutes and seconds, "mm:ss" (305 gives "05:05").
	 */
	public static String get_ms_String(long seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
