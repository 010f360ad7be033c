/*
 * Base for the request classes. All instances share one static HttpUtils, requests are POSTed to
 * ServerUrl.BaseUrl, and every result is reported to an Android Handler as one Message. In that
 * Message, `what` identifies the request, `arg1` is a Constants outcome code and `obj` is the
 * payload. send decodes the reply envelope (BaseEntity) and picks the outcome. Subclasses may call
 * send, or call httpUtils and sendMsg themselves.
 */
package com.cyrelin.dabai.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class BaseController {

	public static final String TAG = BaseController.class.getSimpleName();
	/**
	 * Static and shared by every controller. It stays null until the first controller is
	 * constructed, so subclasses must create an instance before using it.
	 */
	public static HttpUtils httpUtils;

	public BaseController() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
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
		// A null handler means the result is dropped with no message.
		if (handler != null) {
			boolean pending = handler.hasMessages(what);
			System.out.println("is :" + pending);
			// A pending message with the same `what` is removed first, so at most one undelivered
			// result per request code waits in the queue. For example, if two replies with the
			// same code arrive before the handler runs, only the second is delivered.
			if (pending) {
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

	/**
	 * Same as the other overload, but obj is left null.
	 */
	protected void sendMsg(Handler handler, int what, int arg1) {
		if (handler != null) {
			boolean pending = handler.hasMessages(what);
			System.out.println("is :" + pending);
			if (pending) {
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

	/**
	 * Posts the request; a successful reply carries the data parsed as clazz (a list of them when
	 * isList), or the data text itself when clazz is null. An empty list or empty data is sent as
	 * noDataArg1 with no obj.
	 */
	protected void send(RequestParams params, final int what, final Class<?> clazz, final boolean isList,
			final int noDataArg1, final Handler handler) {
		Logger.d(TAG, "URl::" + ServerUrl.BaseUrl + "?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {
			@Override
			public void onSuccess(ResponseInfo<BaseEntity> responseInfo) {
				Logger.d(TAG, what + " onSuccess:" + responseInfo.result);
				BaseEntity entity;
				Object result;
				try {
					// The "" + prefix turns the result into text, so a null result becomes "null"
					// before parsing.
					entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
					result = entity.getData();
					// Data is converted only when the status is OK, a class is given and data is
					// non-empty. In every other case result stays the raw data string.
					if (ServerUrl.STATUS_OK.equals(entity.getStatus()) && clazz != null
							&& !TextUtils.isEmpty(entity.getData())) {
						if (isList) {
							List<?> list = JSON.parseArray(entity.getData(), clazz);
							// An empty list becomes null, so "[]" is reported as noDataArg1 rather
							// than HTTP_OK.
							result = list.isEmpty() ? null : list;
						} else {
							result = JSON.parseObject(entity.getData(), clazz);
						}
					}
				} catch (Exception e) {
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, what, Constants.HTTP_PARSE_ERROR);
					return;
				}
				// Only status "0" is reported as DATA_ERROR, with the server's data text. Any
				// other status falls through. For example, status "2" with data "x" is never
				// converted, so it arrives as HTTP_OK with obj "x".
				if (ServerUrl.STATUS_ERROR.equals(entity.getStatus())) {
					sendMsg(handler, what, Constants.DATA_ERROR, entity.getData());
				} else if (result == null || "".equals(result)) {
					sendMsg(handler, what, noDataArg1, null);
				} else {
					sendMsg(handler, what, Constants.HTTP_OK, result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.d(TAG, what + " onFailure:" + msg);
				// Transport failures carry no obj, and msg is only logged.
				sendMsg(handler, what, Constants.HTTP_ERROR_NET);
			}
		});
	}
}
