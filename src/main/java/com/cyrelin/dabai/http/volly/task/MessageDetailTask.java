/*
 * Builds a MessageInfo request from two ids supplied by the caller, userid and other, which are
 * passed through as given.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class MessageDetailTask extends BaseHttpTask {

	public MessageDetailTask(String userid, String other) {
		mParams.put("APINAME", "MessageInfo");
		mParams.put("userid", userid);
		mParams.put("other", other);
	}

}
