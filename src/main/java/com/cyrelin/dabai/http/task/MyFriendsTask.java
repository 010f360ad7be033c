/*
 * Sends friend-related POST requests to the same API endpoint: a user's friends, a user search,
 * removing a relation and adding one. Each outcome is reported to the caller's Handler through
 * sendMsg. Each method adds an APINAME operation name to the query string and dispatches through
 * the inherited httpUtils. An anonymous callback then parses the body into a BaseEntity and
 * branches on its status string. The two list queries share the MYFRIENDS code and deliver a List
 * of Friends. Delete and add deliver the server's data string under DELETE or ADDFRIENDS, and for
 * these two both status "1" and "0" are reported as HTTP_OK.
 */
package com.cyrelin.dabai.http.task;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.model.Friends;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class MyFriendsTask extends BaseController {
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static MyFriendsTask mInstance;

	/**
	 * The same endpoint MeridianTask uses; the APINAME value picks the operation.
	 */
	private static final String URL = "http://www.health-api.example/api/index.php";

	private MyFriendsTask() {
	}

	public static MyFriendsTask getInstance() {

		if (null == mInstance) {
			mInstance = new MyFriendsTask();
		}
		return mInstance;
	}

	/**
	 * Loads a user's friends under the "userid" key; on status "1" with a non-empty data string,
	 * the payload is a List of Friends.
	 */
	public synchronized void QueryFriendsList(long userid,
			final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "MyFriends");
		params.addQueryStringParameter("userid", userid + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								"HEALTH_COMMENT onSuccess:"
										+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject(
									"" + responseInfo.result, BaseEntity.class);
							// A null parse result throws here, and the catch below reports it as
							// HTTP_PARSE_ERROR.
							Log.i("test", "数据解析==" + entity.getStatus());
							// HTTP_NO_DATA does not end the callback, so a later branch can post a
							// second message for the same response.
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (entity != null) {
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								// Status "1" with empty data sends nothing beyond the HTTP_NO_DATA
								// above.
								if (!TextUtils.isEmpty(content)) {
									List<Friends> datas = JSON.parseArray(
											content, Friends.class);
									sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_OK,
											datas);

								}
							} else if ("0".equals(entity.getStatus())) {
								// Status "0" hands the raw data text to the handler as the
								// DATA_ERROR payload.
								sendMsg(handler, Constants.MYFRIENDS, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_ERROR_NET,
									null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_ERROR_NET);

					}
				});

	}

	/**
	 * Searches all users. keyword is added only when non-empty, so null or "" sends
	 * APINAME=UserList alone. Replies use MYFRIENDS, as QueryFriendsList does, so the message code
	 * alone does not show which call a message answers.
	 */
	public synchronized void QueryAllFriendsList(final Handler handler,
			String keyword) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "UserList");
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("keyword", keyword);
		}

		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								"HEALTH_COMMENT onSuccess:"
										+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject(
									"" + responseInfo.result, BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (entity != null) {
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								if (!TextUtils.isEmpty(content)) {
									List<Friends> datas = JSON.parseArray(
											content, Friends.class);
									sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_OK,
											datas);

								}
							} else if ("0".equals(entity.getStatus())) {
								sendMsg(handler, Constants.MYFRIENDS, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_ERROR_NET,
									null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.MYFRIENDS, Constants.HTTP_ERROR_NET);

					}
				});

	}

	/**
	 * Removes the relation between userid and friendid; both ids arrive as strings and are sent as
	 * given. The success payload is the raw data string, not parsed objects.
	 */
	public synchronized void DeletePeople(String userid, String friendid,
			final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "DelRelation");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("friendid", friendid);
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								"HEALTH_COMMENT onSuccess:"
										+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject(
									"" + responseInfo.result, BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.DELETE, Constants.HTTP_NO_DATA);
							}
							if (entity == null) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.DELETE, Constants.HTTP_PARSE_ERROR);
							return;
						}

						// Status "1" and status "0" both send HTTP_OK with the data string, so the
						// handler must read the content to tell the outcomes apart. Any other
						// status sends nothing.
						if ("1".equals(entity.getStatus())) {
							// 服务器已返回数据
							Logger.i(TAG, "entity===" + entity.getData());
							String content = entity.getData();
							if (!TextUtils.isEmpty(content)) {

								sendMsg(handler, Constants.DELETE, Constants.HTTP_OK,
										content);

							}
						} else if ("0".equals(entity.getStatus())) {
							sendMsg(handler, Constants.DELETE, Constants.HTTP_OK,
									entity.getData());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						// Any transport failure becomes HTTP_ERROR_NET under DELETE, with no
						// payload.
						sendMsg(handler, Constants.DELETE, Constants.HTTP_ERROR_NET);

					}
				});
	}

	/**
	 * Creates a relation between userid and friendid. Parsing and replies follow DeletePeople,
	 * with ADDFRIENDS as the message code.
	 */
	public synchronized void AddFriendsList(String userid, final String friendid,
			final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "AddFriend");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("friendid", friendid);
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								"HEALTH_COMMENT onSuccess:"
										+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject(
									"" + responseInfo.result, BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.ADDFRIENDS, Constants.HTTP_NO_DATA);
							}
							if (entity == null) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.ADDFRIENDS, Constants.HTTP_PARSE_ERROR);
							return;
						}

						// As in DeletePeople, a status "1" reply with empty data leaves the
						// handler with only the HTTP_NO_DATA message sent earlier.
						if ("1".equals(entity.getStatus())) {
							// 服务器已返回数据
							Logger.i(TAG, "entity===" + entity.getData());
							String content = entity.getData();
							if (!TextUtils.isEmpty(content)) {

								sendMsg(handler, Constants.ADDFRIENDS, Constants.HTTP_OK,
										content);

							}
						} else if ("0".equals(entity.getStatus())) {
							// Status "0" is also reported as HTTP_OK, carrying the server's data
							// text, so the result code alone does not show whether the friend was
							// added.
							sendMsg(handler, Constants.ADDFRIENDS, Constants.HTTP_OK,
									entity.getData());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						// A network failure posts HTTP_ERROR_NET under ADDFRIENDS with no payload.
						sendMsg(handler, Constants.ADDFRIENDS, Constants.HTTP_ERROR_NET);

					}
				});
	}

}
