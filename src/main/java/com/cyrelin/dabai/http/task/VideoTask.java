/*
 * Reports one video-play record (user, video, start and end time, completion flag) to the server
 * as a POST of query parameters. It passes the outcome to the caller's Handler under
 * Constants.VIDEO_UPLOAD. A single lazily created instance is shared, and the request goes through
 * the inherited httpUtils. Its callback parses the reply as a BaseEntity and maps the status field
 * to a result code.
 */
package com.cyrelin.dabai.http.task;

import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

/**
 * 功能: 与视频相关的网络请求
 *
 */
public class VideoTask extends BaseController {

	public static final String TAG = VideoTask.class.getSimpleName();
	private static VideoTask instance;
	private static final String APINAME = "APINAME";
	private static final String APINAME_PLAYVIDEO = "PlayVideo";

	private VideoTask() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static VideoTask getInstance() {
		if (instance == null) {
			instance = new VideoTask();
		}
		return instance;
	}

	/**
	 * 功能: 上传 播放视频
	 * @param userid
	 * @param video_id
	 * @param start_time
	 * @param end_time
	 * @param complete 是否播放完毕
	 * @param handler
	 */
	public synchronized void UploadPlayVideo(final long userid , final String video_id , final String start_time , final String end_time , final int complete , final Handler handler){
		// Every value is turned into text with + "", so a null video_id or time string is sent as
		// the text null rather than being left out.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_PLAYVIDEO);
		params.addQueryStringParameter("user_id", userid + "");
		params.addQueryStringParameter("video_id", video_id + "");
		params.addQueryStringParameter("start_time", start_time + "");
		params.addQueryStringParameter("end_time", end_time + "");
		params.addQueryStringParameter("complete", complete + "");
		Logger.e(TAG , params.toString());
		Logger.d(TAG , "URl::http://www.server.example/api/index.php?" + params.getQueryStringParams() );
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.server.example/api/index.php", params, new RequestCallBack<BaseEntity>() {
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
				Logger.d(TAG, "VIDEO_UPLOAD onSuccess:"
						+ String.valueOf(responseInfo.result));
				BaseEntity baseEntity = null;
				try {
					baseEntity = JsonUtil.getObject(responseInfo.result+"", BaseEntity.class);
					// A null parse result throws a NullPointerException here, and the catch turns
					// it into HTTP_PARSE_ERROR, just as it does for malformed JSON.
					Log.i("test", "数据解析=="+baseEntity.getStatus());
					// After sending HTTP_NO_DATA, execution goes on to the status check below, so
					// the handler can also get a second message for the same reply.
					if ("".equals(baseEntity.getData()) || baseEntity.getData() == null) {
						sendMsg(handler, Constants.VIDEO_UPLOAD, Constants.HTTP_NO_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, Constants.VIDEO_UPLOAD, Constants.HTTP_PARSE_ERROR);
					return;
				}
				if (baseEntity != null) {
					// Status 1 delivers the data with HTTP_OK and status 0 delivers it with
					// DATA_ERROR; any other status sends no message at all.
					if ("1".equals(baseEntity.getStatus())) {
						Logger.i(TAG, "entity===" + baseEntity.getData());
						sendMsg(handler, Constants.VIDEO_UPLOAD,
								Constants.HTTP_OK, baseEntity.getData());
					} else if ("0".equals(baseEntity.getStatus())) {
						sendMsg(handler, Constants.VIDEO_UPLOAD,
								Constants.DATA_ERROR, baseEntity.getData());
					}
				} else {
					sendMsg(handler, Constants.VIDEO_UPLOAD,
							Constants.HTTP_ERROR_NET, null);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Transport failures send HTTP_ERROR_NET with no payload attached.
				Logger.d(TAG, "VIDEO_UPLOAD onFailure:" + msg);
				sendMsg(handler, Constants.VIDEO_UPLOAD,
						Constants.HTTP_ERROR_NET);
			}
		});
	}

}
