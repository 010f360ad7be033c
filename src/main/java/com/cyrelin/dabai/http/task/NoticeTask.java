/*
 * Requests the notice list for a user and hands the result to the caller's Handler through
 * sendMsg, always tagged HEALTH_NOTICE. QueryNoticeList builds the query and posts it with
 * httpUtils from BaseController. The anonymous callback decodes the reply into a BaseEntity, then
 * turns its data text into a Notice list with fastjson. The shared instance comes from
 * getInstance, created on first use.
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
import com.cyrelin.dabai.model.Notice;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class NoticeTask extends BaseController {
	


	private static final String APINAME = "APINAME";
	private static final String APINAME_NOTICE = "Notice";
	public static final String TAG = NoticeTask.class.getSimpleName();

	/**
	 * 单例模式
	 * 
	 */
	private static NoticeTask instance;

	private NoticeTask() {
	}

	public static NoticeTask getInstance() {
		if (instance == null) {
			instance = new NoticeTask();
		}
		return instance;
	}
	
	/**
	 * Synchronized on the singleton, so concurrent callers build and dispatch requests one at a
	 * time; the lock does not cover the later callbacks.
	 */
	public synchronized void QueryNoticeList(long userid,
			final Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_NOTICE);
		params.addQueryStringParameter("user_id", userid + "");
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::http://www.health-app.example/api/index.php?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<BaseEntity>() {

					// onStopped and onLoading only log and defer to the library defaults, so
					// cancellation and progress never reach the handler.
					@Override
					public void onStopped() {
						Log.i("test", "test");
						super.onStopped();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						Log.i("test", "test");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(
							ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG,
								"HEALTH_NOTICE onSuccess:" + responseInfo.result);
						BaseEntity base = null;
						try {
							// If JsonUtil returns null, base.getStatus() throws a
							// NullPointerException, which the catch below reports as
							// HTTP_PARSE_ERROR.
							base = JsonUtil.getObject(
									responseInfo.result + "",
									BaseEntity.class);
							Log.i("test", "数据解析==" + base.getStatus());
							// Empty or null data sends HTTP_NO_DATA without returning, so the
							// status checks below still run on the same entity.
							if ("".equals(base.getData()) || base.getData() == null) {
								sendMsg(handler, Constants.HEALTH_NOTICE,
										Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.HEALTH_NOTICE,
									Constants.HTTP_PARSE_ERROR);
							return;
						}

						if (base != null) {

							if ("1".equals(base.getStatus())) {
								Logger.i(TAG, "entity===" + base.getData());
								String ltJson = base.getData();
								// For status "1" the data is parsed as a JSON array of Notice;
								// with empty data nothing more is sent here, as HTTP_NO_DATA
								// already went out.
								if (!TextUtils.isEmpty(ltJson)) {
									List<Notice> ltNotice = JSON.parseArray(ltJson,
											Notice.class);
									sendMsg(handler, Constants.HEALTH_NOTICE,
											Constants.HTTP_OK, ltNotice);
									System.out.println("!@!@!@!@!@!@!@!@"+ltNotice.toString());
								}
							} else if ("0".equals(base.getStatus())) {
								sendMsg(handler, Constants.HEALTH_NOTICE,
										Constants.DATA_ERROR, base.getData());
							}

						} else {
							sendMsg(handler, Constants.HEALTH_NOTICE,
									Constants.HTTP_ERROR_NET, null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.HEALTH_NOTICE,
								Constants.HTTP_ERROR_NET);

					}

				});
	}

}
