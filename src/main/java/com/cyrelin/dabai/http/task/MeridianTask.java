/*
 * Sends four POST requests to one health API endpoint and reports each result back through the
 * Handler the caller passes in. The operation is chosen by the APINAME query parameter. Each query
 * method builds RequestParams, hands them to the inherited httpUtils with an anonymous callback,
 * and returns before the reply arrives. The callback later parses the body into a BaseEntity,
 * branches on its status string, and turns the data string into model objects. Every message
 * carries a Constants request code naming the call, plus a result code: HTTP_OK, HTTP_NO_DATA,
 * DATA_ERROR, HTTP_PARSE_ERROR or HTTP_ERROR_NET. Callers reach the shared object through
 * getInstance.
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
import com.cyrelin.dabai.model.FoodList;
import com.cyrelin.dabai.model.MeridianInfo;
import com.cyrelin.dabai.model.MeridianList;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class MeridianTask extends BaseController {
	/**
	 * Shared instance, assigned on the first getInstance call and returned unchanged on every
	 * later call.
	 */
	private static MeridianTask instance;

	/**
	 * Every request in this class goes to this one endpoint; the server operation is picked by the
	 * APINAME parameter, not by the path.
	 */
	private static final String URL = "http://www.health-api.example/api/index.php";

	/**
	 * Query-parameter key whose value selects the server operation: one of the three constants
	 * below, or a literal such as FoodTherapyList.
	 */
	private static final String APINAME = "APINAME";
	private static final String APINAME_MERIDIANLIST = "MeridianList";
	private static final String APINAME_MERIDIANINFO = "MeridianInfo";
	private static final String APINAME_MERIDIAN = "Meridian";

	public static final String TAG = MeridianTask.class.getSimpleName();

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private MeridianTask() {
	}

	public static MeridianTask getInstance() {
		if (instance == null) {
			instance = new MeridianTask();
		}
		return instance;
	}

	/**
	 * Requests a user's meridian list and posts HEALTH_MERIDIANLIST messages; the HTTP_OK payload
	 * is a List of MeridianList. The synchronized keyword only covers building and dispatching the
	 * request, because the reply is handled later inside the callback.
	 */
	public synchronized void QueryMeridianList(final long userid,
			final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_MERIDIANLIST);
		// The numeric id becomes text by concatenation, so 42 is sent as "42".
		params.addQueryStringParameter("user_id", userid + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		// POST with the arguments in the URL query string rather than a form body, because every
		// parameter was added with addQueryStringParameter.
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					// onStopped and onLoading only log a fixed line and then defer to the default
					// behaviour.
					@Override
					public void onStopped() {
						Log.i("test", "test");
						super.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("test", "test");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG, "HEALTH_MERIDIANLIST onSuccess:"
								+ responseInfo.result);
						BaseEntity entity = null;
						try {
							// Concatenating with "" turns a null result into the text "null"
							// instead of passing null to the parser.
							entity = JsonUtil.getObject("" + responseInfo.result,
									BaseEntity.class);
							// If the parse yields null, this getStatus call throws a
							// NullPointerException, which the catch below reports as
							// HTTP_PARSE_ERROR.
							Log.i("test", "数据解析==" + entity.getStatus());
							// Empty or missing data sends HTTP_NO_DATA but does not return, so the
							// status checks below still run. For example, status "0" with empty
							// data also sends DATA_ERROR, and the handler receives two messages
							// for one reply.
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							// Any exception thrown while parsing the envelope ends the callback
							// after exactly one HTTP_PARSE_ERROR message.
							e.printStackTrace();
							Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (entity != null) {
							// Status "1" means the data string holds a JSON array to be parsed
							// into MeridianList objects. A status other than "1" or "0" sends no
							// further message.
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								// With status "1" but empty data, the earlier HTTP_NO_DATA is the
								// only message the handler gets.
								if (!TextUtils.isEmpty(content)) {
									// parseArray runs outside the try block, so a data string that
									// is not a JSON array is not turned into HTTP_PARSE_ERROR
									// here.
									List<MeridianList> datas = JSON.parseArray(
											content, MeridianList.class);
									sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.HTTP_OK, datas);
									
								}
							} else if ("0".equals(entity.getStatus())) {
								// Status "0" forwards the server's raw data string as the
								// DATA_ERROR payload, with no parsing.
								sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.HTTP_ERROR_NET, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure maps to HTTP_ERROR_NET with no payload; the log
						// label says HEALTH_COMMENT, but the message code is HEALTH_MERIDIANLIST.
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.HEALTH_MERIDIANLIST, Constants.HTTP_ERROR_NET);

					}
				});

	}
	
	/**
	 * Same flow as QueryMeridianList, but it asks for FoodTherapyList and reports under FOODLIST,
	 * with a List of FoodList on success. The user key here is "userid", not "user_id".
	 */
	public synchronized void QuerFoodList(final long userid,final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "FoodTherapyList");
		params.addQueryStringParameter("userid", userid + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onStopped() {
						Log.i("test", "test");
						super.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("test", "test");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						// The log label reads HEALTH_MERIDIANLIST, but every message from this
						// callback uses FOODLIST.
						Logger.d(TAG, "HEALTH_MERIDIANLIST onSuccess:"
								+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject("" + responseInfo.result,
									BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.FOODLIST, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.FOODLIST, Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (entity != null) {
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								if (!TextUtils.isEmpty(content)) {
									List<FoodList> datas = JSON.parseArray(
											content, FoodList.class);
									sendMsg(handler, Constants.FOODLIST, Constants.HTTP_OK, datas);
									
								}
							} else if ("0".equals(entity.getStatus())) {
								sendMsg(handler, Constants.FOODLIST, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.FOODLIST, Constants.HTTP_ERROR_NET, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.FOODLIST, Constants.HTTP_ERROR_NET);

					}
				});

	}
	
	/**
	 * Fetches one meridian's details by meridian_id. Unlike the list calls, the data string is a
	 * single JSON object, read with parseObject into a MeridianInfo and reported under
	 * APINAME_MERIDIANINFO.
	 */
	public synchronized void QueryMeridianInfo(final int meridian_id, final Handler handler) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_MERIDIANINFO);
		params.addQueryStringParameter("meridian_id", meridian_id + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onStopped() {
						Log.i("test", "test");
						super.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("test", "test");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG, "APINAME_MERIDIANINFO onSuccess:"
								+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject("" + responseInfo.result,
									BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (entity != null) {
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								if (!TextUtils.isEmpty(content)) {
									MeridianInfo datas = JSON.parseObject(
											content, MeridianInfo.class);
									sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.HTTP_OK, datas);
									
								}
							} else if ("0".equals(entity.getStatus())) {
								sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.HTTP_ERROR_NET, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "APINAME_MERIDIANINFO onFailure:" + msg);
						sendMsg(handler, Constants.APINAME_MERIDIANINFO, Constants.HTTP_ERROR_NET);

					}
				});

	}	public synchronized void QueryMeridian(final long user_id, final Handler handler) {

		// QueryMeridian sends APINAME=Meridian with user_id. It parses the reply into the same
		// MeridianInfo type as QueryMeridianInfo but reports it under APINAME_MERIDIAN, so a
		// handler tells the two replies apart only by that code.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_MERIDIAN);
		params.addQueryStringParameter("user_id", user_id + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + URL + "?" + params.getQueryStringParams());

		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<BaseEntity>() {

					@Override
					public void onStopped() {
						Log.i("test", "test");
						super.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("test", "test");
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG, "APINAME_MERIDIAN onSuccess:"
								+ responseInfo.result);
						BaseEntity entity = null;
						try {
							entity = JsonUtil.getObject("" + responseInfo.result,
									BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							if ("".equals(entity.getData())
									|| entity.getData() == null) {

								sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
							sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.HTTP_PARSE_ERROR);
							return;
						}

						// Same status handling as the other calls: "1" with non-empty data gives
						// HTTP_OK, "0" gives DATA_ERROR with the raw text, and other statuses send
						// nothing more.
						if (entity != null) {
							if ("1".equals(entity.getStatus())) {
								// 服务器已返回数据
								Logger.i(TAG, "entity===" + entity.getData());
								String content = entity.getData();
								if (!TextUtils.isEmpty(content)) {
									MeridianInfo datas = JSON.parseObject(
											content, MeridianInfo.class);
									sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.HTTP_OK, datas);
									
								}
							} else if ("0".equals(entity.getStatus())) {
								sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.DATA_ERROR,
										entity.getData());
							}
						} else {
							sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.HTTP_ERROR_NET, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "APINAME_MERIDIAN onFailure:" + msg);
						sendMsg(handler, Constants.APINAME_MERIDIAN, Constants.HTTP_ERROR_NET);

					}
				});

	}
	

}
