package com.cyrelin.dabai.http.task;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.http.ServerUrl;
import com.cyrelin.dabai.model.Advice;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.HealthSurvet;
import com.cyrelin.dabai.model.SportParent;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.Logger;

import java.util.List;

/**
 * Health records: add, query and delete a user's measurements. Replies reach the handler as
 * what/arg1/obj: 12 ok, 9 refused (obj the server's text), 11 parse error, 13 network, 99 no data.
 */
public class HealthControllerTask extends BaseController {

	public static final String TAG = HealthControllerTask.class.getSimpleName();
	private static final String APINAME = "APINAME";

	private static HealthControllerTask instance;

	private HealthControllerTask() {
	}

	public static HealthControllerTask getInstance() {
		if (instance == null) {
			instance = new HealthControllerTask();
		}
		return instance;
	}

	/**
	 * Stores one measurement of the given type; the forms leave the values of other types empty.
	 */
	public synchronized void addHealth(long userid, String type, String examtime,
			String systolic, String diastolic, String pulse, String SAO2, String GLU,
			String status, String height, String weight, String BMI, String CHOL,
			String TRIG, String HDL, String LDL, String BUA, String Waistline,
			String temperature, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "AddHealth");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("examtime", examtime);
		params.addQueryStringParameter("systolic", systolic);
		params.addQueryStringParameter("diastolic", diastolic);
		params.addQueryStringParameter("pulse", pulse);
		params.addQueryStringParameter("SAO2", SAO2);
		params.addQueryStringParameter("GLU", GLU);
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("height", height);
		params.addQueryStringParameter("weight", weight);
		params.addQueryStringParameter("BMI", BMI);
		params.addQueryStringParameter("CHOL", CHOL);
		params.addQueryStringParameter("TRIG", TRIG);
		params.addQueryStringParameter("HDL", HDL);
		params.addQueryStringParameter("LDL", LDL);
		params.addQueryStringParameter("BUA", BUA);
		params.addQueryStringParameter("Waistline", Waistline);
		params.addQueryStringParameter("temperature", temperature);
		send(params, 14, null, false, 99, handler);
	}

	/**
	 * The user's records of one type from the last selectTime days ("" for all), newest first.
	 */
	public synchronized void QueryHealthTest(long userid, String type, String selectTime, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthList");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("selectTime", selectTime);
		send(params, 14, HealthBlood.class, true, 99, handler);
	}

	public synchronized void DeleteJC(String id, Handler handler, String type) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "DeleteHealth");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", type);
		send(params, 35, null, false, 99, handler);
	}

	/**
	 * The doctor's advice on one measure from the last selectTime days ("" for all).
	 */
	public synchronized void QueryHealthDoctorAdvice(long userid, String type, String selectTime, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthAdvice");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("selectTime", selectTime);
		// The advice screen takes 12 with no list as "no data".
		send(params, 18, Advice.class, true, 12, handler);
	}

	/**
	 * The user's walking from start to end ("yyyy-MM-dd", both included).
	 */
	public synchronized void getSportTable(long userid, String start, String end, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "SportReport");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("end", end);
		send(params, 28, SportParent.class, false, 99, handler);
	}

	/**
	 * Posts the request; a successful reply carries the data parsed as clazz (a list of them when
	 * isList), or the data text itself when clazz is null. An empty list or empty data is sent as
	 * noDataArg1 with no obj.
	 */
	private void send(RequestParams params, final int what, final Class<?> clazz, final boolean isList,
			final int noDataArg1, final Handler handler) {
		Logger.d(TAG, "URl::" + ServerUrl.BaseUrl + "?" + params.getQueryStringParams());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrl.BaseUrl, params, new RequestCallBack<BaseEntity>() {
			@Override
			public void onSuccess(ResponseInfo<BaseEntity> responseInfo) {
				Logger.d(TAG, what + " onSuccess:" + responseInfo.result);
				BaseEntity entity;
				Object result;
				try {
					entity = JsonUtil.getObject("" + responseInfo.result, BaseEntity.class);
					result = entity.getData();
					if (ServerUrl.STATUS_OK.equals(entity.getStatus()) && clazz != null
							&& !TextUtils.isEmpty(entity.getData())) {
						if (isList) {
							List<?> list = JSON.parseArray(entity.getData(), clazz);
							result = list.isEmpty() ? null : list;
						} else {
							result = JSON.parseObject(entity.getData(), clazz);
						}
					}
				} catch (Exception e) {
					Logger.i(TAG, "BaseEntity Parse Error:" + e.toString());
					sendMsg(handler, what, 11);
					return;
				}
				if (ServerUrl.STATUS_ERROR.equals(entity.getStatus())) {
					sendMsg(handler, what, 9, entity.getData());
				} else if (result == null || "".equals(result)) {
					sendMsg(handler, what, noDataArg1, null);
				} else {
					sendMsg(handler, what, 12, result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.d(TAG, what + " onFailure:" + msg);
				sendMsg(handler, what, 13);
			}
		});
	}

	/**
	 * The surveys the user answered, newest first.
	 */
	public synchronized void QueryHealthSurvey(long userid, Handler handler) {
		QueryHealthSurveySearch(userid, "", handler);
	}

	/**
	 * The surveys the user answered whose name holds the keyword ("" for all), newest first.
	 */
	public synchronized void QueryHealthSurveySearch(long userid, String keyword, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthSurveyList");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("keyword", keyword);
		send(params, 28, HealthSurvet.class, true, 99, handler);
	}

	/**
	 * The address of the report page made from the user's survey results.
	 */
	public synchronized void QueryHealthSurveyReport(long userid, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthSurveyReport");
		params.addQueryStringParameter("userid", userid + "");
		send(params, 36, null, false, 99, handler);
	}
}
