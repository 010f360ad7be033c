/*
 * Builds an UnreadMessage request for the user whose long id comes from Constants.getUserBean()
 * and is sent as a decimal string.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class UnReadCountTask extends BaseHttpTask {

	public UnReadCountTask() {
		mParams.put("APINAME", "UnreadMessage");
		mParams.put("userid", Constants.getUserBean().getUser_id()+ "");
	}

}
