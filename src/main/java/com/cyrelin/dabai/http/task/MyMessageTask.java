/*
 * Fetches a user's message list and posts new messages, sending each request through httpUtils
 * inherited from BaseController and reporting back through sendMsg on the caller's Handler. Both
 * methods build APINAME-keyed query parameters, POST them, and decode the reply into a BaseEntity
 * whose status picks the outcome. STATUS_OK yields HTTP_OK with the payload and STATUS_ERROR
 * yields DATA_ERROR with the server's data. Parse failures give HTTP_PARSE_ERROR and transport
 * failures give HTTP_ERROR_NET, tagged MY_MESSAGE or SEND_MESSAGE.
 */
package com.cyrelin.dabai.http.task;

import android.os.Handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.model.MyMessage;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class MyMessageTask extends BaseController {

	private static final String TAG = MyMessageTask.class.getSimpleName();

	private static MyMessageTask singleton;

	private static final String APINAME = "APINAME";
	private static final String APIVALUE = "Message";

	/**
	 * Compared with BaseEntity.getStatus() in both callbacks; a reply whose status matches neither
	 * value sends no handler message at all.
	 */
	public static final String STATUS_OK = "1";
	public static final String STATUS_ERROR = "0";

	private MyMessageTask() {
	}

	public static MyMessageTask getInstance() {

		if (singleton == null) {
			singleton = new MyMessageTask();
		}
		return singleton;

	}

	/**
	 * Sends user_id as decimal text, e.g. 42 becomes "42"; the reply reaches handler only later
	 * from the callbacks, not as a return value.
	 */
	public synchronized void getMyMessage(long user_id,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APIVALUE);
		params.addQueryStringParameter("user_id", user_id + "");
		Logger.i(TAG,
				"URl::http://www.health-app.example/api/index.php?"
						+ params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<BaseEntity>() {
					// Holds the parsed list for one request only; every call builds a fresh
					// anonymous callback, so concurrent requests never share this list.
					private List<MyMessage> messages;

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								" onSuccess:" + responseInfo.result);

						BaseEntity entity = null;
						try {
							// Concatenating with "" turns the result into text before parsing, so
							// a null result is parsed as the string "null" rather than passed as
							// null.
							entity = JsonUtil.getObject(
									"" + responseInfo.result,
									BaseEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.MY_MESSAGE,
									Constants.HTTP_PARSE_ERROR);
							return;
						}
						if (entity != null) {
							if (STATUS_OK.equals(entity.getStatus())) {
								try {
									// The data field is JSON array text parsed into MyMessage
									// items; a malformed array reports HTTP_PARSE_ERROR and
									// returns before HTTP_OK is sent.
									messages = JsonUtil.parseArray(entity.getData(),
											MyMessage.class);
								} catch (Exception e) {
									e.printStackTrace();
									sendMsg(handler,
											Constants.MY_MESSAGE,
											Constants.HTTP_PARSE_ERROR);
									return;
								}
								sendMsg(handler, Constants.MY_MESSAGE,
										Constants.HTTP_OK,
										messages);
							} else if (STATUS_ERROR.equals(entity.getStatus())) {
								sendMsg(handler, Constants.MY_MESSAGE,
										Constants.DATA_ERROR, entity.getData());
							}
						} else {
							// Reached when parsing yields no entity; it reuses onFailure's code
							// and text, so the handler cannot tell the two cases apart.
							sendMsg(handler, Constants.MY_MESSAGE,
									Constants.HTTP_ERROR_NET, "网络错误");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						sendMsg(handler, Constants.MY_MESSAGE,
								Constants.HTTP_ERROR_NET, "网络错误");
					}

				});
	}

	private static final String SEND_MESSGAE = "SendMessage";

	/**
	 * Unlike getMyMessage, the success reply here carries the server's raw data string, not a
	 * parsed object; isprivate is sent as "1" or "0".
	 */
	public synchronized void sendMessage(String receiver,
			String sender, String text,boolean isprivate, final Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, SEND_MESSGAE);
		params.addQueryStringParameter("reciever", receiver);
		params.addQueryStringParameter("sender", sender);
		params.addQueryStringParameter("text", text);
		params.addQueryStringParameter("reid", "");
		if (isprivate) {
			params.addQueryStringParameter("isprivate", "1");
		} else {
			params.addQueryStringParameter("isprivate", "0");
		}
		Logger.i(TAG,
				"URl::http://www.health-app.example/api/index.php?"
						+ params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG, " onSuccess:"
								+ responseInfo.result);

						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject(
									"" + responseInfo.result,
									BaseEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.SEND_MESSAGE,
									Constants.HTTP_PARSE_ERROR);
							return;
						}
						Logger.i(TAG, "entity===" + entity);
						if (entity != null) {

							if (STATUS_OK.equals(entity.getStatus())) {
								sendMsg(handler, Constants.SEND_MESSAGE,
										Constants.HTTP_OK, entity.getData());
							} else if (STATUS_ERROR.equals(entity.getStatus())) {
								sendMsg(handler, Constants.SEND_MESSAGE,
										Constants.DATA_ERROR, entity.getData());
							}
						} else {
							sendMsg(handler, Constants.SEND_MESSAGE,
									Constants.HTTP_ERROR_NET, "网络错误");
						}

					};

					@Override
					public void onFailure(HttpException error, String msg) {
						sendMsg(handler, Constants.SEND_MESSAGE,
								Constants.HTTP_ERROR_NET, "网络错误");
					}
				});
	}

}
