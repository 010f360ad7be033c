/*
 * Builds a paged MessageList request in which index and count become decimal strings, so index 0
 * and count 20 send "0" and "20".
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class MessageListTask extends BaseHttpTask {

	public MessageListTask(String userid, int index,int count) {
		mParams.put("index", index+"");
		mParams.put("count", count+"");
		mParams.put("userid", userid);
		mParams.put("APINAME", "MessageList");
	}

}
