/*
 * Builds a Password request that pairs a user name with the new password, and sends both as given.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class UpdatePwdTask extends BaseHttpTask {

	public UpdatePwdTask(String user_name,String new_password) {
		mParams.put("APINAME", "Password");
		mParams.put("user_name", user_name);
		mParams.put("new_password", new_password);
	}
}
