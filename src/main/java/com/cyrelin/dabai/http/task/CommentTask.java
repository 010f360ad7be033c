/*
 * A singleton issuing three comment requests: the comment list for a user, the comment list for a
 * doctor, and submitting a doctor review. Each POSTs to ServerUrl.BaseUrl with an APINAME
 * parameter that selects the server action. Every outcome of all three is reported under the same
 * `what`, HEALTH_COMMENT, with arg1 giving the result. The handler therefore cannot tell which
 * request answered, and a newer result replaces an undelivered older one. Each callback parses the
 * BaseEntity envelope itself instead of using BaseController.send.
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
import com.cyrelin.dabai.http.ServerUrl;
import com.cyrelin.dabai.model.Comment;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

public class CommentTask extends BaseController {
	public static final String TAG = CommentTask.class.getSimpleName();
	private static final String APINAME_COMMENT = "Review";
	private static final String APINAME = "APINAME";
	private static final String APINAME_ADDREVIEW = "AddReview";
	
	
	/**
	 * Created on the first getInstance call. That construction also runs BaseController's
	 * constructor, which creates the shared httpUtils used below.
	 */
	private static CommentTask instance;
	private CommentTask() {
	}
	
	public static CommentTask getInstance() {
		if (instance == null) {
			instance = new CommentTask();

		}
		return instance;
	}

	/**
	 * 查询用户评论列表
	 * 
	 * @param userid
	 * @param handler
	 */
	public synchronized void QueryCommentList(long userid, final Handler handler) {
		// `synchronized` guards only building and queuing the request. The reply is handled later
		// in the callback.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_COMMENT);
		// The id is sent as its decimal text, e.g. 42 becomes "42".
		params.addQueryStringParameter("user_id", userid + "");
		
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + ServerUrl.BaseUrl + "?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {

			// onStopped and onLoading only log and then defer to the base callback.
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
                BaseEntity entity;
				try {
					entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
					// If getObject returns null, this line throws. The catch then reports
					// HTTP_PARSE_ERROR.
					Log.i("test", "数据解析==" + entity.getStatus());

					// Empty or null data sends HTTP_NO_DATA but does not return. With status "0"
					// and empty data, DATA_ERROR is sent next and removes the no-data message if
					// it is still pending.
					if("".equals(entity.getData())||entity.getData()==null){
						sendMsg(handler, Constants.HEALTH_COMMENT, Constants. HTTP_NO_DATA); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_PARSE_ERROR);
					return;
				}
                
				if (entity != null ) {
					// Status "1" with non-empty data sends the parsed Comment list, even when it
					// is empty. Status "1" with empty data sends only the earlier HTTP_NO_DATA.
					if (ServerUrl.STATUS_OK.equals(entity.getStatus())) {
						Logger.i(TAG,"entity===" +  entity.getData());
						String content = entity.getData();
						if (!TextUtils.isEmpty(content)) {
							List<Comment> datas = JSON.parseArray(content,
									Comment.class);
							sendMsg(handler, Constants.HEALTH_COMMENT,
									Constants.HTTP_OK, datas);
						}
					} else if (ServerUrl.STATUS_ERROR.equals(entity.getStatus())) {
						sendMsg(handler, Constants.HEALTH_COMMENT,
								Constants.DATA_ERROR, entity.getData());
					}

				} else {
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_ERROR_NET, null);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failure sends HTTP_ERROR_NET with no obj.
				Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
				sendMsg(handler, Constants.HEALTH_COMMENT,
						Constants.HTTP_ERROR_NET);
			}
		});

	}
	public synchronized void QueryDoctorCommentList(String  doctorid, final Handler handler) {
		// Same flow as QueryCommentList, but with action "DoctorReview" and the parameter named
		// "doctorid". The id text is passed as given.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "DoctorReview");
		params.addQueryStringParameter("doctorid", doctorid );
		
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + ServerUrl.BaseUrl + "?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {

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
                BaseEntity entity;
				try {
					entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
					Log.i(TAG, "数据解析==" + entity.getStatus());

					// Same no-data rule as in QueryCommentList: the no-data message is sent and
					// processing continues.
					if("".equals(entity.getData())||entity.getData()==null){
						sendMsg(handler, Constants.HEALTH_COMMENT, Constants. HTTP_NO_DATA); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_PARSE_ERROR);
					return;
				}
                
				if (entity != null ) {
					// A successful reply is a parsed Comment list under HEALTH_COMMENT, the same
					// form QueryCommentList delivers.
					if (ServerUrl.STATUS_OK.equals(entity.getStatus())) {
						Logger.i(TAG,"entity===" +  entity.getData());
						String content = entity.getData();
						if (!TextUtils.isEmpty(content)) {
							List<Comment> datas = JSON.parseArray(content,
									Comment.class);
							sendMsg(handler, Constants.HEALTH_COMMENT,
									Constants.HTTP_OK, datas);
						}
					} else if (ServerUrl.STATUS_ERROR.equals(entity.getStatus())) {
						sendMsg(handler, Constants.HEALTH_COMMENT,
								Constants.DATA_ERROR, entity.getData());
					}

				} else {
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_ERROR_NET, null);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
				sendMsg(handler, Constants.HEALTH_COMMENT,
						Constants.HTTP_ERROR_NET);
			}
		});

	}

	/**
	 * 提交医生评价
	 */
	public synchronized void AddReviewComment(long userid,int raty1,int raty2,int raty3,String text,String doctor_id, final Handler handler) {
		// Sends three integer ratings, the review text and the doctor id. These go under
		// "doctor_id", unlike the "doctorid" used by QueryDoctorCommentList.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, APINAME_ADDREVIEW);
		params.addQueryStringParameter("user_id", userid + "");
		params.addQueryStringParameter("raty1", raty1+"");
		params.addQueryStringParameter("raty2", raty2+"");
		params.addQueryStringParameter("raty3", raty3+"");
		// Concatenating with "" turns a null text or doctor_id into the literal "null".
		params.addQueryStringParameter("text", text +"");
		params.addQueryStringParameter("doctor_id", doctor_id +"");
		
		
		Logger.e(TAG, params.toString());
		Logger.d(TAG, "URl::" + ServerUrl.BaseUrl + "?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {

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
                BaseEntity entity;
				try {
					entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
					Log.i("test", "数据解析==" + entity.getStatus());

					// Empty data sends HTTP_NO_DATA first. With status "1", HTTP_OK with ""
					// follows and replaces the no-data message if it is still pending.
					if("".equals(entity.getData())||entity.getData()==null){
						sendMsg(handler, Constants.HEALTH_COMMENT, Constants. HTTP_NO_DATA); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_PARSE_ERROR);
					return;
				}
                
				if (entity != null ) {
					if (ServerUrl.STATUS_OK.equals(entity.getStatus())) {
						Logger.i(TAG,"entity===" +  entity.getData());
						// The data is passed on as raw text, not parsed, so the handler receives a
						// String.
						sendMsg(handler, Constants.HEALTH_COMMENT,
								Constants.HTTP_OK, entity.getData());
					} else if (ServerUrl.STATUS_ERROR.equals(entity.getStatus())) {
						sendMsg(handler, Constants.HEALTH_COMMENT,
								Constants.DATA_ERROR, entity.getData());
					}

				} else {
					sendMsg(handler, Constants.HEALTH_COMMENT,
							Constants.HTTP_ERROR_NET, null);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
				sendMsg(handler, Constants.HEALTH_COMMENT,
						Constants.HTTP_ERROR_NET);
			}
		});

	}

}
