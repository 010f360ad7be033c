package com.cyrelin.dabai.http.task;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.cyrelin.dabai.http.BaseController;

/**
 * Requests about the user's doctors. Replies reach the handler as what/arg1/obj: 12 ok, 9 refused
 * (obj the server's text), 11 parse error, 13 network, 99 no data.
 */
public class DoctorTask extends BaseController {

	private static DoctorTask instance;

	private DoctorTask() {
	}

	public static DoctorTask getInstance(Context context) {
		if (instance == null) {
			instance = new DoctorTask();
		}
		return instance;
	}

	/**
	 * Sends the user's consult to the doctor as a message: the text and the uploaded attachments'
	 * ids joined by commas. The reply (what 42) carries the server's answer.
	 */
	public synchronized void SendConsult(String doctorid, String userid, String text, String attachIds,
			Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "SendMessage");
		params.addQueryStringParameter("reciever", doctorid);
		params.addQueryStringParameter("sender", userid);
		params.addBodyParameter("text", text);
		params.addQueryStringParameter("attachment", attachIds);
		send(params, 42, null, false, 99, handler);
	}
}
