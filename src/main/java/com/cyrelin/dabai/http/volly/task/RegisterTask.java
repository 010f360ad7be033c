/*
 * Builds a Register request from the caller's fields and adds a fixed channel value of android.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class RegisterTask extends BaseHttpTask {

	public RegisterTask(String mobile, String turename, String password,String inviter) {
		mParams.put("APINAME", "Register");
		mParams.put("mobile", mobile);
		// The turename argument is sent under the key truename.
		mParams.put("truename", turename);
		mParams.put("password", password);
		mParams.put("inviter", inviter);
		mParams.put("channel", "android");
	}
}
