/*
 * Creates payment orders on the server and confirms finished payments, reporting each result to
 * the caller's Handler through sendMsg. getServerOrder posts AddOrder and, on status "1", parses
 * the data into a Pay object under the PAY code. getServerOrderSuccess posts PayFinished with
 * out_trade_no and trade_no and forwards the raw data string under PAYSUCCESS. Both decode the
 * reply into a BaseEntity first, sending HTTP_NO_DATA for empty data and HTTP_PARSE_ERROR for
 * unreadable JSON.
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
import com.cyrelin.dabai.model.Pay;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

public class PayTask extends BaseController{
	/**
	 * Shared instance, created lazily by getInstance on its first call and returned unchanged
	 * afterwards.
	 */
	private static PayTask mInstance = null;
	
	private PayTask() {

	}

	public static PayTask getInstance() {
		if (mInstance == null) {
			mInstance = new PayTask();
		}
		return mInstance;
	}
	
	/**
	 * Numeric arguments are sent as decimal text, e.g. monthint 3 becomes months=3 and paytype 1
	 * becomes paytype=1; doctorid is passed as given.
	 */
	public void getServerOrder(long userid, String doctorid,int monthint,int paytype, final Handler handler) {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "AddOrder");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("doctorid", doctorid);
		params.addQueryStringParameter("months", monthint + "");
		params.addQueryStringParameter("paytype", paytype + "");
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
							// Any exception here, including the NullPointerException from
							// base.getStatus() when JsonUtil returns null, becomes
							// HTTP_PARSE_ERROR and ends the callback.
							base = JsonUtil.getObject(responseInfo.result + "",BaseEntity.class);
							Log.i("test", "数据解析==" + base.getStatus());
							// Empty or null data sends HTTP_NO_DATA and then falls through; for
							// status "1" the isEmpty guard below keeps a second message from being
							// sent.
							if ("".equals(base.getData()) || base.getData() == null) {
								sendMsg(handler, Constants.PAY,	Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.PAY,	Constants.HTTP_PARSE_ERROR);
							return;
						}
						
						if (base != null) {
							
							if ("1".equals(base.getStatus())) {
								Logger.i(TAG, "entity===" + base.getData());
								String ltJson = base.getData();
								if (!TextUtils.isEmpty(ltJson)) {
									// The data text is read as one JSON object, not an array, and
									// the resulting Pay order becomes the message payload.
									Pay order = JSON.parseObject(base.getData(), Pay.class);
									sendMsg(handler,Constants.PAY,Constants.HTTP_OK, order);
								}
							} else if ("0".equals(base.getStatus())) {
								sendMsg(handler, Constants.PAY,Constants.HTTP_OK,base.getData());
							}
							
						} else {
							sendMsg(handler, Constants.PAY,Constants.HTTP_ERROR_NET,null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, 26,
								Constants.HTTP_ERROR_NET);
						
					}

					
				});
		
		
	}
	
	/**
	 * out_trade_no is an int sent as decimal text, e.g. 1001 becomes "1001"; trade_no is passed
	 * through unchanged.
	 */
	public void getServerOrderSuccess(int out_trade_no, String trade_no, final Handler handler) {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "PayFinished");
		params.addQueryStringParameter("out_trade_no", out_trade_no + "");
		params.addQueryStringParameter("trade_no", trade_no);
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
							base = JsonUtil.getObject(responseInfo.result + "",BaseEntity.class);
							Log.i("test", "数据解析==" + base.getStatus());
							if ("".equals(base.getData()) || base.getData() == null) {
								sendMsg(handler, Constants.PAYSUCCESS,	Constants.HTTP_NO_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.i(TAG,"BaseEntity Parse Error:" + e.toString());
							// 数据解析错误
							sendMsg(handler, Constants.PAYSUCCESS,	Constants.HTTP_PARSE_ERROR);
							return;
						}
						
						if (base != null) {
							
							// On status "1" the data string is forwarded unparsed, so the receiver
							// of PAYSUCCESS reads the text itself.
							if ("1".equals(base.getStatus())) {
								Logger.i(TAG, "entity===" + base.getData());
								String ltJson = base.getData();
								if (!TextUtils.isEmpty(ltJson)) {
									sendMsg(handler, Constants.PAYSUCCESS, Constants.HTTP_OK, base.getData());
								}
							} else if ("0".equals(base.getStatus())) {
								sendMsg(handler, Constants.PAYSUCCESS, Constants.HTTP_OK, base.getData());
							}
							
						} else {
							sendMsg(handler, Constants.PAYSUCCESS,Constants.HTTP_ERROR_NET,null);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.d(TAG, "HEALTH_COMMENT onFailure:" + msg);
						sendMsg(handler, 26,Constants.HTTP_ERROR_NET);
						
					}

					
				});
		
		
	}
}
