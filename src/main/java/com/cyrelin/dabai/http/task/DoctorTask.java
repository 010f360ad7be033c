package com.cyrelin.dabai.http.task;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.model.Article;
import com.cyrelin.dabai.model.DoctorLists;

/**
 * Requests about the user's doctors. Replies reach the handler as what/arg1/obj: 12 ok, 9 refused
 * (obj the server's text), 11 parse error, 13 network, 99 no data.
 */
public class DoctorTask extends BaseController {

	private static DoctorTask instance;

	private DoctorTask() {
	}

	public static DoctorTask getInstance(Context context) {
		if (instance == null) {
			instance = new DoctorTask();
		}
		return instance;
	}

	/**
	 * Sends the user's consult to the doctor as a message: the text and the uploaded attachments'
	 * ids joined by commas. The reply (what 42) carries the server's answer.
	 */
	public synchronized void SendConsult(String doctorid, String userid, String text, String attachIds,
			Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "SendMessage");
		params.addQueryStringParameter("reciever", doctorid);
		params.addQueryStringParameter("sender", userid);
		params.addBodyParameter("text", text);
		params.addQueryStringParameter("attachment", attachIds);
		send(params, Constants.SENDMESSAGE, null, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The doctors the user has paid a running service of (what 38, a list of DoctorLists; 99 none).
	 */
	public synchronized void getMyDoctorList(String userid, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "MyDoctor");
		params.addQueryStringParameter("userid", userid);
		send(params, Constants.Doctor_List, DoctorLists.class, true, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The doctors of a department, all of them for "" or 全部科室 (what 38, as getMyDoctorList).
	 */
	public synchronized void getDoctorList(String department, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "DoctorList");
		params.addQueryStringParameter("department", department);
		send(params, Constants.Doctor_List, DoctorLists.class, true, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * One doctor (what 39, a DoctorLists).
	 */
	public synchronized void getDoctorDetail(String doctorid, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "DoctorDetail");
		params.addQueryStringParameter("doctorid", doctorid);
		send(params, Constants.Doctor_Detail, DoctorLists.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The health articles (what 40, a list of Article).
	 */
	public synchronized void getHealthArticles(Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("APINAME", "ArticleList");
		send(params, Constants.Doctor_Article, Article.class, true, Constants.HTTP_NO_DATA, handler);
	}
}
