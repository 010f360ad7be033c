/*
 * Uploads files and avatar images, and separately checks the server for app updates. uploadFile
 * and updateUserPhoto attach a File as a body parameter and forward each stage of the request
 * (start, progress, success, failure) to an UploadCallBack the caller supplies. uploadFile decodes
 * the reply into a BaseEntity before choosing a callback method, while updateUserPhoto passes the
 * raw ResponseInfo straight on. updateVsersion instead reports through a Handler under the UPDATE
 * code.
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
import com.cyrelin.dabai.model.Update;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.io.File;

/**
 * 上传文件
 */
public class UploadFileTask extends BaseController {

	private static final String TAG = UploadFileTask.class.getSimpleName();

	// --上传
	public static final String IMG = "img";
	/**
	 * Candidate file_type values; uploadFile sends whatever string it is given without checking it
	 * against these.
	 */
	public static final String VIDEO = "video";
	public static final String FILE = "file";

	private static UploadFileTask singleton;
	private UploadFileTask() {
	}

	public static UploadFileTask getInstance() {

		if (singleton == null) {
			singleton = new UploadFileTask();
		}

		return singleton;
	}

	/**
	 * The file goes as body parameter file_name while the other fields go in the query string;
	 * uploadCallBack is called directly in every callback, so it must be non-null.
	 */
	public synchronized void uploadFile(long user_id, String file_type,
			File file, final UploadCallBack uploadCallBack) {

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", user_id + "");

		params.addQueryStringParameter("file_type", file_type);

		params.addQueryStringParameter("APINAME", "Upload");
		params.addBodyParameter("file_name", file);
		Logger.i(TAG,
				"Url:::" + params.getQueryStringParams().toString());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<String>() {

					// 当开始请求的时候调用这个方法
					@Override
					public void onStart() {
						Logger.i(TAG, "onStart");
						super.onStart();
						uploadCallBack.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Logger.i(TAG,
								"onSuccess responseInfo：" + responseInfo.toString());

						try {
							BaseEntity entity = JsonUtil
									.getObject(responseInfo.result + "",
											BaseEntity.class);
							Log.i("test", "数据解析==" + entity.getStatus());
							// Order matters: empty or null data gives onNoData with a fixed text,
							// then status "0" gives onNoData with the server's text, and every
							// other status, known or not, goes to onSuccess(String).
							if ("".equals(entity.getData())
									|| entity.getData() == null) {
								Logger.i(TAG, "数据data为空：" + entity.getData());
								uploadCallBack.onNoData("数据错误！");
							} else if ("0".equals(entity.getStatus())) {
								uploadCallBack.onNoData(entity.getData());
							} else {
								uploadCallBack.onSuccess(entity.getData()+ "");
							}
						} catch (Exception e) {
							// A parse failure, or a null entity making getStatus() throw, reaches
							// the caller as onNoData; onFailure is used only for transport errors.
							e.printStackTrace();
							Logger.i(TAG,
									"BaseEntity Parse Error:" + e.toString());
							uploadCallBack.onNoData("解析错误！");
							return;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.i(TAG, "onFailure msg：" + msg);
						uploadCallBack.onFailure(error, msg);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
							// total and current are forwarded unchanged, so the caller derives
							// progress, e.g. current 512 of total 2048 is 25 percent.
							super.onLoading(total, current, isUploading);
							Logger.i(TAG, "total:"+total+",current:"+current);
							uploadCallBack.onLoading(total, current, isUploading);
					}

				});

	}

	/** 更新使用者头像 */
	public synchronized void updateUserPhoto(long user_id, File update_user_photo,
			final UploadCallBack uploadCallBack) {

		// No JSON decoding happens here: onSuccess hands the whole ResponseInfo to the
		// ResponseInfo overload, and the caller parses the reply.
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", user_id + "");

		params.addQueryStringParameter("APINAME", "Avatar");
		params.addBodyParameter("update_user_photo", update_user_photo);
		Logger.i(TAG,"Url:::+");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<String>() {
					// 当开始请求的时候调用这个方法
					@Override
					public void onStart() {
						Logger.i(TAG, "onStart");

						super.onStart();

						uploadCallBack.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Logger.i(TAG,
								"onSuccess responseInfo：" + responseInfo);

						uploadCallBack.onSuccess(responseInfo);// 上传成功
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Logger.i(TAG, "onFailure msg：" + msg);

						uploadCallBack.onFailure(error, msg);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						uploadCallBack.onLoading(total, current ,isUploading);
					}

				});

	}

	/**
	 * uploadFile calls onSuccess(String) and onNoData, updateUserPhoto calls
	 * onSuccess(ResponseInfo); both call onStart, onLoading and onFailure.
	 */
	public interface UploadCallBack {
		public void onStart();

		public void onLoading(long total, long current, boolean isUploading);

		public void onSuccess(ResponseInfo<String> responseInfo);

		public void onSuccess(String data);
		
		public void onFailure(HttpException error, String msg);

		public void onNoData(String msg);

	};
	
	/**
	 * Sends type fixed to "0" and reports through handler under UPDATE rather than through an
	 * UploadCallBack.
	 */
	public void updateVsersion(final Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "Update");
		params.addQueryStringParameter("type", "0");
		Logger.d(TAG, "URl::http://www.health-app.example/api/index.php?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.health-app.example/api/index.php", params,
				new RequestCallBack<BaseEntity>() {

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
					public void onSuccess(ResponseInfo<BaseEntity> responseInfo) {
						Logger.d(TAG, "HEALTH_COMMENT onSuccess:" + responseInfo.result);
						BaseEntity base = null;
						try {
							// A null entity makes base.getStatus() throw, so the catch reports it
							// as HTTP_PARSE_ERROR.
							base = JsonUtil.getObject(responseInfo.result + "",BaseEntity.class);
							Log.i("test", "数据解析==" + base.getStatus());
							// Empty data sends HTTP_NO_DATA without returning; for status "1" the
							// isEmpty check below then prevents a second message.
							if ("".equals(base.getData()) || base.getData() == null) {
								sendMsg(handler, Constants.UPDATE, Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.UPDATE,	Constants.HTTP_PARSE_ERROR);
							return;
						}
						
						if (base != null) {
							
							if ("1".equals(base.getStatus())) {
								Logger.i(TAG, "entity===" + base.getData());
								String json = base.getData();
								if (!TextUtils.isEmpty(json)) {
									// The data is one JSON object parsed into an Update, which
									// becomes the HTTP_OK payload.
									Update update = JSON.parseObject(json, Update.class);
									sendMsg(handler,Constants.UPDATE,Constants.HTTP_OK, update);
								}
							} else if ("0".equals(base.getStatus())) {
								// Status "0" forwards the server's text as DATA_ERROR; other
								// statuses send nothing.
								sendMsg(handler, Constants.UPDATE,Constants.DATA_ERROR,base.getData());
							}
							
						} else {
							sendMsg(handler, Constants.UPDATE,Constants.HTTP_ERROR_NET,null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, Constants.UPDATE,Constants.HTTP_ERROR_NET);
					}

					
				});
	}

}
