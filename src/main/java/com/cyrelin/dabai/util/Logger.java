/*
 * Wraps android.util.Log and writes each level only when LogGrade passes that level's threshold.
 */
package com.cyrelin.dabai.util;

import android.util.Log;

public class Logger {

	/**
	 * 5 passes every check; lowering it to 3 keeps i and d but silences w and e, since e needs a
	 * value above 4.
	 */
	private static int LogGrade = 5;

	public static void i(String tag, String msg) {
		if (LogGrade > 1) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LogGrade > 2) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LogGrade > 3) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LogGrade > 4) {
			Log.e(tag, msg);
		}
	}
}
