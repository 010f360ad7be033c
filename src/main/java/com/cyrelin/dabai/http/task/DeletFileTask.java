/*
 * A singleton that POSTs a "DelAttachment" request for the given id and reports back to a Handler
 * under two request codes. Any reply first produces HEALTH_TEST/HTTP_OK with an empty string. Then
 * comes DEL/HTTP_OK with the data, or DEL/HTTP_PARSE_ERROR if the envelope cannot be parsed. A
 * transport failure produces only DEL/HTTP_ERROR_NET.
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
import com.cyrelin.dabai.http.ServerUrl;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

public class DeletFileTask extends BaseController {
	private static final String TAG = DeletFileTask.class.getSimpleName();
	/**
	 * Created on the first getInstance call, and construction also creates the shared httpUtils.
	 */
	private static DeletFileTask instance = null ;
	private DeletFileTask(){}
	public static DeletFileTask getInstance(){
		if(instance==null) {
			instance = new DeletFileTask();
		}
		return instance;
	}
	public void deletFileTask(String id,final Handler handler){
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("APINAME", "DelAttachment");
		Logger.i(TAG,"Url:::"+params.getQueryStringParams().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {
			@Override
			public void onSuccess(ResponseInfo<BaseEntity> responseInfo) {
				Logger.d(TAG, "HEALTH_TEST onSuccess:" + responseInfo.result);
				// Sent as soon as any reply arrives, before the envelope is examined, so
				// HEALTH_TEST reports success even when parsing then fails.
				sendMsg(handler, Constants.HEALTH_TEST, Constants.HTTP_OK, "");
				BaseEntity entity;
				try {
					entity=JsonUtil.getObject(""+responseInfo.result, BaseEntity.class);
					// A null envelope ends here, after only the HEALTH_TEST message, and no DEL
					// message is sent.
					if(entity==null) return;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, Constants.DEL, Constants.HTTP_PARSE_ERROR);
					return;
				}
				// The status is not checked, so a reply with status "0" is still reported as
				// HTTP_OK with its data.
				sendMsg(handler, Constants.DEL, Constants.HTTP_OK, entity.getData());
				
			}
            
			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.d(TAG," onFailure:"+msg);
				sendMsg(handler, Constants.DEL, Constants. HTTP_ERROR_NET);
			}
		});
	}
}
