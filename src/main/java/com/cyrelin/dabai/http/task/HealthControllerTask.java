package com.cyrelin.dabai.http.task;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.BaseController;
import com.cyrelin.dabai.model.Advice;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.model.HealthSurvet;
import com.cyrelin.dabai.model.SportParent;

/**
 * Health records and notes: add, query and delete a user's measurements, health document notes
 * and diary notes. Replies reach the handler as what/arg1/obj: 12 ok, 9 refused (obj the server's
 * text), 11 parse error, 13 network, 99 no data.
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
		send(params, Constants.HEALTH_TEST, null, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The user's records of one type from the last selectTime days ("" for all), newest first.
	 */
	public synchronized void QueryHealthTest(long userid, String type, String selectTime, Handler handler) {
		QueryHealthTest(userid, type, selectTime, 0, handler);
	}

	/**
	 * A page (from 1, 20 a page) of those records; page 0 gives all of them.
	 */
	public synchronized void QueryHealthTest(long userid, String type, String selectTime, int page, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthList");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("selectTime", selectTime);
		if (page > 0) {
			params.addQueryStringParameter("page", page + "");
		}
		send(params, Constants.HEALTH_TEST, HealthBlood.class, true, Constants.HTTP_NO_DATA, handler);
	}

	public synchronized void DeleteJC(String id, Handler handler, String type) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "DeleteHealth");
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", type);
		send(params, 35, null, false, Constants.HTTP_NO_DATA, handler);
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
		send(params, Constants.ADVICE, Advice.class, true, Constants.HTTP_OK, handler);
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
		send(params, 28, SportParent.class, false, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The user's health document notes, newest first.
	 */
	public synchronized void QueryHealthNoteDay(long userid, Handler handler) {
		queryNotes(userid, "0", "", Constants.HEALTH_NOTE, handler);
	}

	/**
	 * The user's diary notes, latest day first.
	 */
	public synchronized void QueryDiaryNoteDay(long userid, Handler handler) {
		queryNotes(userid, "1", "", Constants.HEALTH_NOTE, handler);
	}

	/**
	 * The user's diary note of one day ("yyyy-MM-dd"); 99 when that day has none.
	 */
	public synchronized void QueryHealthNoteOneDay(long userid, String noteDay, Handler handler) {
		queryNotes(userid, "1", noteDay, Constants.HEALTH_NOTE_ONE_DAY, handler);
	}

	private void queryNotes(long userid, String diary, String noteDay, int what, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "NoteList");
		params.addQueryStringParameter("userid", userid + "");
		params.addQueryStringParameter("diary", diary);
		params.addQueryStringParameter("noteDay", noteDay);
		send(params, what, HealthNote.class, true, 99, handler);
	}

	/**
	 * Saves a note: the note with this id when id is given, else the diary note of noteDay when a
	 * day is given (a new one if that day has none), else a new health document note. attachIds
	 * are the uploaded attachments' ids joined by commas; null keeps those the note has.
	 */
	public synchronized void SaveHealthNote(String userid, String id, String noteDay, String content,
			String attachIds, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "SaveNote");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("noteDay", noteDay);
		params.addBodyParameter("content", content);
		if (attachIds != null) {
			params.addQueryStringParameter("attachment", attachIds);
		}
		send(params, Constants.ADD_NOTE, null, false, Constants.HTTP_NO_DATA, handler);
	}

	public synchronized void DeleteDocument(String id, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "DeleteNote");
		params.addQueryStringParameter("id", id);
		send(params, Constants.DEL, null, false, Constants.HTTP_NO_DATA, handler);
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
		send(params, Constants.SURVEY_RECORD, HealthSurvet.class, true, Constants.HTTP_NO_DATA, handler);
	}

	/**
	 * The address of the report page made from the user's survey results.
	 */
	public synchronized void QueryHealthSurveyReport(long userid, Handler handler) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(APINAME, "HealthSurveyReport");
		params.addQueryStringParameter("userid", userid + "");
		send(params, Constants.SURVEY, null, false, Constants.HTTP_NO_DATA, handler);
	}
}
