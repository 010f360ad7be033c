/*
 * Builds the Login API request: the constructor fills the inherited mParams with APINAME,
 * user_name and user_password for BaseHttpTask to send.
 */
package com.cyrelin.dabai.ui.login;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class LoginTask extends BaseHttpTask {

	public LoginTask( String username, String password) {
		try {
			mParams.put("APINAME", "Login");
			mParams.put("user_name", username);
			mParams.put("user_password", password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
