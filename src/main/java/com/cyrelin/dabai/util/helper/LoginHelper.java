/*
 * Holds one process-wide instance, created by the first getInstance call. It keeps the application
 * context, so an Activity passed in is not held, and it reads and writes the private "login"
 * preferences file. Each setter commits at once and synchronously, so the value is stored when it
 * returns. The remember-me flag goes through SharedPreferencesUtil instead of this file.
 */
package com.cyrelin.dabai.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrelin.dabai.util.SharedPreferencesUtil;

/**
 * Keeps the name and password of the last login, "" when none is saved.
 */
public class LoginHelper {

	private static final String FILE_LOGIN = "login";
	private static final String KEY_NAME = "last_login_name";
	private static final String KEY_PWD = "last_login_pwd";

	private static LoginHelper instance;
	private Context mContext;
	private SharedPreferences mPreferences;

	private LoginHelper(Context context) {
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences(FILE_LOGIN, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads can't both create an instance; later calls ignore their context
	 * argument.
	 */
	public static synchronized LoginHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LoginHelper(context);
		}
		return instance;
	}

	public String getLastLoginName() {
		return mPreferences.getString(KEY_NAME, "");
	}

	public String getLastLoginPwd() {
		return mPreferences.getString(KEY_PWD, "");
	}

	public void setLastLoginName(String name) {
		mPreferences.edit().putString(KEY_NAME, name).commit();
	}

	public void setLastLoginPwd(String pwd) {
		mPreferences.edit().putString(KEY_PWD, pwd).commit();
	}

	/**
	 * The same flag that SharedPreferencesUtil.readIsRemeberMe reads.
	 */
	public void setIsRemeberMe(boolean remember) {
		SharedPreferencesUtil.writeRemeberMe(mContext, remember);
	}
}
