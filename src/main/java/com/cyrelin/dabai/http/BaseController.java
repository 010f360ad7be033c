package com.cyrelin.dabai.http;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils_2;
import com.cyrelin.dabai.util.Logger;

public class BaseController {

	public static final String TAG = BaseController.class.getSimpleName();
	public static HttpUtils_2 httpUtils;

	public BaseController() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils_2();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param handler
	 * @param what
	 * @param arg1
	 * @param content
	 */
	protected void sendMsg(Handler handler, int what, int arg1, Object content) {
		if (handler != null) {
			boolean is = handler.hasMessages(what);
			System.out.println("is :" + is);
			if (is) {
				handler.removeMessages(what);
			}
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			message.obj = content;
			Logger.i(TAG, "message.what:" + message.what + ",message.arg1:"
					+ message.arg1 + ",message.obj:" + message.obj);
			handler.sendMessage(message);
		}
	}

	protected void sendMsg(Handler handler, int what, int arg1) {
		if (handler != null) {
			boolean is = handler.hasMessages(what);
			System.out.println("is :" + is);
			if (is) {
				handler.removeMessages(what);

			}
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			Logger.i(TAG, "message.what:" + message.what + ",message.arg1:"
					+ message.arg1);
			handler.sendMessage(message);
		}
	}
}
